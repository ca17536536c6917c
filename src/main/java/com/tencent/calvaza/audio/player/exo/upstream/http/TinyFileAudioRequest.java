/*
 * Serves an audio request from a chunked "tiny file" cache and downloads the missing chunks over
 * HTTP. open() finds the first missing chunk from the requested start and loads it. Each load
 * streams a response body into a temp file through a TinyLoadTask. When the task finishes, it
 * saves that file as a chunk, updates the percent and calls checkNextLoad, which loads the next
 * missing chunk; the read-progress listener from createFileSource also calls checkNextLoad. Loads
 * run either on the caller's thread or on a HandlerThread that loadRange creates lazily, so
 * mLoadTask, mIsLiving, mTinyEditor and mCacheFile are shared between threads.
 */
package com.tencent.calvaza.audio.player.exo.upstream.http;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.cache.DiskCache;
import com.google.common.base.Strings;
import com.tencent.calvaza.audio.AudioUtils;
import com.tencent.calvaza.audio.LogUtils;
import com.tencent.calvaza.audio.cache.AudioKey;
import com.tencent.calvaza.audio.cache.AudiosPool;
import com.tencent.calvaza.audio.player.AudioCacheStatus;
import com.tencent.calvaza.audio.player.LiveRequestFactory;
import com.tencent.calvaza.audio.player.exo.upstream.DataEmptyException;
import com.tencent.calvaza.audio.player.exo.upstream.DataSource;
import com.tencent.calvaza.audio.player.exo.upstream.RangeNotExistException;
import com.tencent.calvaza.ds.remote.error.HearHttpException;
import com.tencent.calvaza.tinyfiles.Chunk;
import com.tencent.calvaza.tinyfiles.Editor;
import com.tencent.calvaza.tinyfiles.TinyFilesManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import moai.io.Files;

import okhttp3.Response;

public class TinyFileAudioRequest extends AudioRequest {
    private static final String TAG = "TinyFileAudioRequest";
    /**
     * Block size (1048576 bytes) passed to Range.ceil when mLoadByTS is set, so requests are
     * widened to whole blocks.
     */
    private static final int TS_SIZE = 1048576;
    /**
     * Source last returned by createFileSource; its bytesOffset() is the play position
     * checkNextLoad measures against, and it is told about each new load task.
     */
    private TinyDataSource mTinyDataSource;
    /**
     * Current or last load task; while it is non-null and unfinished, checkNextLoad and the
     * progress listener start nothing new.
     */
    private TinyLoadTask mLoadTask;
    /**
     * Editor over the existing cache file, fetched lazily by initTinyEditor; it is null while no
     * cache file exists.
     */
    @Nullable
    private Editor mTinyEditor;

    /**
     * Handler on the thread loadRange creates; close quits its looper and clears it.
     */
    private Handler mLoadTaskHandler;

    // Load ranges rounded up to TS_SIZE blocks
    private boolean mLoadByTS = true;
    /**
     * When set, checkNextLoad holds off while the next missing chunk is at least 2097152 bytes
     * ahead of the play position.
     */
    private boolean mLoadWhileBufferShortage = true;
    /**
     * When set, the chain of loads stops at the first missing chunk whose offset is above 0.
     */
    private boolean mOnlyPreloadFirstRange = false;

    /**
     * Set by loadRange; cleared on load failures, by close, and when checkNextLoad stops the
     * chain.
     */
    private boolean mIsLiving = false;

    /**
     * Percent in the range 0 to 99, computed after each saved chunk; getDownloadAudioPercent
     * reports 100 only for a full cache.
     */
    protected volatile int mRequestPercent;

    /**
     * Memoized by getCacheFile only once the file exists; reset to null when a live key's type
     * changes.
     */
    @Nullable
    protected volatile File mCacheFile;
    /**
     * Total audio length, -1 while unknown; open takes it from the editor, otherwise the first
     * response's headers set it.
     */
    protected long mAudioFileLength = -1;
    /**
     * When true, getCacheFile looks only in the download cache; the flag is also passed to every
     * saveToCache call.
     */
    public boolean mIsDownload = false;

    public TinyFileAudioRequest(@NonNull Context context, @NonNull
            AudioKey reqKey, @NonNull Range range, @NonNull ContentLoader loader) {
        super(context, reqKey, range, loader);
    }

    public void setLoadByTS(boolean flag) {
        mLoadByTS = flag;
    }

    public void setLoadWhileBufferShortage(boolean shortageLoad) {
        mLoadWhileBufferShortage = shortageLoad;
    }

    public void setOnlyPreloadFirstRange(boolean preloadFirst) {
        mOnlyPreloadFirstRange = preloadFirst;
    }

    @Override
    public boolean isAvailable(Range range, AudioKey localReqKey) {
        return false;
    }

    /**
     * Synchronized because it runs both from the loader thread after a load and from the reading
     * thread's progress listener. It stops the chain when there is no editor, when the request is
     * no longer living or while a load is still running.
     */
    private synchronized void checkNextLoad() {
        initTinyEditor();
        if (mTinyEditor == null || !mIsLiving || (mLoadTask != null && !mLoadTask.isFinished())) {
            mIsLiving = false;
            return;
        }
        // A null result means the editor reports nothing missing, and the else branch then
        // registers the cache file with AudiosPool.
        Chunk chunk = mTinyEditor.nextMiss(mRange.getStart());
        if (chunk != null) {
            try {
                // The offset is 0 until a data source has been created.
                long playOffset =
                        mTinyDataSource == null ? 0 : mTinyDataSource.bytesOffset();
                // enough data is buffered ahead of playback, wait
                if (mLoadWhileBufferShortage &&
                        chunk.getOffset() - playOffset >= 2097152L) {
                    mLoadTask = null;
                    return;
                }
                if (mOnlyPreloadFirstRange && chunk.getOffset() > 0) {
                    LogUtils.log(Log.INFO, TAG, "only preload first range " + getRequestKey()
                            + " chunk:" + chunk);
                    mIsLiving = false;
                    return;
                }
                // The load is async only when the chunk starts more than 524288 bytes past the
                // play position. Example: play offset 0 and chunk at 600,000 are loaded on the
                // handler thread; a chunk at 400,000 is loaded inline.
                loadRange(new Range(chunk.getOffset(), chunk.getOffset() + chunk.getLength()),
                        chunk.getOffset() >
                                playOffset + 524288L);
            } catch (IOException e) {
                LogUtils.log(Log.ERROR, TAG, "error on checkNextLoad", e);
                mIsLiving = false;
            }
        } else {
            try {
                // The key's cached entry is deleted and re-saved from the ".wetemp" copy only when
                // copyFile returns 0; the copy is removed afterwards.
                File cacheFile = getCacheFile();
                if (cacheFile != null && cacheFile.exists()) {
                    String destTempFile = cacheFile.getAbsolutePath() + ".wetemp";
                    File dest = new File(destTempFile);

                    int copyRes = Files.copyFile(cacheFile, dest);
                    if (copyRes == 0) {
                        AudiosPool.instance().deleteCacheFile(getRequestKey());
                        AudiosPool.instance()
                                .saveToCache(getRequestKey(), destTempFile, mIsDownload);
                        dest.delete();
                    }
                    LogUtils.log(Log.INFO, TAG, "copyRes " + copyRes);

                } else {
                    AudiosPool.instance()
                            .saveToCache(getRequestKey(), cacheFile.getAbsolutePath(), mIsDownload);
                }
            } catch (Exception e) {
                LogUtils.log(Log.ERROR, TAG, "error save to cache", e);
            }
        }
    }

    /**
     * Errors come out in one of three ways. RangeNotExistException is rethrown unchanged only when
     * the loader's response type is 1. DataEmptyException is always rethrown unchanged. Anything
     * else is wrapped in an IOException naming the range and key, and retryDoLoadRange then
     * inspects its cause.
     */
    private void doLoadRange(final Range range,final boolean async) throws IOException {

        Range finalRange = range;
        // round the range up to whole TS_SIZE blocks
        if (mLoadByTS){
            finalRange = range.ceil(TS_SIZE);
        }
        LogUtils.log(Log.DEBUG, TAG, "doLoadRange range:"+range+", targetRange:"+finalRange);
        try {
            Response response = mContentLoader.loadResponse(finalRange);
            onTinyLoadingStart();
            // The length is read only from the first response that yields one; later responses do
            // not change it.
            if (mAudioFileLength == -1) {
                mAudioFileLength = getResponseLength(response);
            }
            if (mAudioFileLength == -1) {
                throw new IOException("Failed to read file length from response");
            }

            /**
             * Reject partial responses whose content type is disallowed.
             */
            if (!finalRange.isWhole() && !Strings.isNullOrEmpty(mDisAllowContentType)) {
                final String contentType = getResponseContentType(response);
                String[] mimeTypes = mDisAllowContentType.split(",");
                for (String filterMimeType : mimeTypes) {
                    if (contentType != null && contentType.toLowerCase().contains(filterMimeType.trim().toLowerCase())) {
                        LogUtils.logReport("error file from server cotentType:" + contentType);
                        throw new IOException("error content type from response");
                    }
                }
            }
            // The temp file name comes from the response's hash code inside AudioUtils' temp
            // directory.
            String targetTmpFile = AudioUtils.getTempDir() + response.hashCode() + ".tmp";
            AudioUtils.makeSureFileExits(new File(targetTmpFile));
            mLoadTask = new TinyLoadTask(response.body().byteStream(), targetTmpFile, finalRange,
                    mContentLoader.getResponseType());
            // In the async path this code already runs on the handler thread, so the posted task
            // runs after the current runnable returns.
            if (async) {
                if (mLoadTaskHandler != null) {
                    mLoadTaskHandler.post(mLoadTask);
                }
            } else {
                mLoadTask.run();
            }
            // The data source is given the widened range's start and length, not those of the
            // original range.
            if (mTinyDataSource != null) {
                mTinyDataSource
                        .notifyLoadTaskChanged(mLoadTask, finalRange.getStart(), finalRange.getEnd() - finalRange.getStart());
            }
            LogUtils.log(Log.DEBUG, TAG, "doLoadRange end");
        } catch (Throwable e) {
            LogUtils.log(Log.WARN, TAG, "doLoadRange failed", e);
            if (e instanceof RangeNotExistException) {
                if (mContentLoader.getResponseType() == 1) {
                    throw e;
                } else {
                    throw new IOException("Failed to load range:" + range + " key:" + getRequestKey(), e);
                }
            } else if (e instanceof DataEmptyException) {
                throw e;
            } else {
                throw new IOException("Failed to load range:" + range + " key:" + getRequestKey(), e);
            }
        }
    }

    /**
     * Cache writer used when no tiny file exists yet; it builds one in the file the cache hands
     * over from the chunk's temp file and the total length, and returns false when the write
     * throws.
     */
    private static final class ChunkWriter implements DiskCache.Writer {
        private final String chunkFilePath;
        private final Chunk chunk;
        private final long totalLen;

        public ChunkWriter(String chunkFilePath, Chunk chunk, long totalLen) {
            this.chunkFilePath = chunkFilePath;
            this.chunk = chunk;
            this.totalLen = totalLen;
        }

        @Override
        public boolean write(File file) {
            try {
                return TinyFilesManager.instance().writeChunk(file.getPath(), totalLen, chunk, chunkFilePath);
            } catch (IOException e) {
                LogUtils.log(Log.ERROR, TAG, "Error on writing chunk", e);
                return false;
            }
        }
    }

    /**
     * Load task for one range: it streams the body into its temp file and keeps the widened range
     * and the response type, which saveChunk needs.
     */
    final class TinyLoadTask extends LoadTask {

        @NonNull
        private final Range mRange;

        private final int mResponseType;

        public TinyLoadTask(InputStream in, String dest, @NonNull Range range, int responseType) throws FileNotFoundException {
            super(in, dest);
            mRange = range;
            mResponseType = responseType;
        }

        // Writes the downloaded temp file into the tiny cache file
        private synchronized void saveChunk(String tempFile) {
            // Missing or empty temp files are skipped, so a failed stream never writes a
            // zero-length chunk.
            File file = new File(tempFile);
            if (!file.exists() || file.length() <= 0) {
                LogUtils.log(Log.INFO, TAG, "save Chunk but chunk file error " + tempFile + " length:" + file.length());
                return;
            }
            if (getRequestKey() instanceof LiveRequestFactory.LiveAudioKey &&
                    ((LiveRequestFactory.LiveAudioKey) getRequestKey()).getType() !=
                            mResponseType) {
                int requestType = ((LiveRequestFactory.LiveAudioKey) getRequestKey()).getType();
                // A live key requested as type 1 but answered as type 0 is switched to type 0. The
                // memoized cache file and the editor are dropped so that getCacheFile looks the
                // file up again for the new type.
                if (requestType == 1
                        && mResponseType == 0) {
                    ((LiveRequestFactory.LiveAudioKey) getRequestKey()).setType(mResponseType);
                    mCacheFile = null;
                    cleanTinyEditor();
                    LogUtils.log(Log.INFO, TAG, "response type is not equal request type requestType:"
                            + requestType
                            + " responseType:" + mResponseType);
                }
            }
            // The chunk starts at the range start and is as long as the bytes actually received.
            // Example: range 1,048,576 to 2,097,152 with 700,000 bytes received gives the chunk
            // (1,048,576, 700,000).
            Chunk chunk = new Chunk(mRange.getStart(), file.length());
            boolean success = false;
            try {
                File destCacheFile = getCacheFile();

                // resetTinyEditor also refreshes mTinyEditor for the file it finds; the null check
                // covers an editor the manager could not supply.
                if (resetTinyEditor(destCacheFile) && mTinyEditor != null) {

                    LogUtils.log(Log.INFO, TAG, "saveChunk to exist tiny file." + mRange);
                    TinyFilesManager.instance().writeChunk(destCacheFile.getPath(),
                            mAudioFileLength,
                            chunk, tempFile);
                    success = true;
                } else if (destCacheFile != null)
                    LogUtils.log(Log.INFO, TAG, "saveChunk cache file not exist destFile:"
                            + destCacheFile.getName() + " exist:" + destCacheFile.exists() + "mRange:" + mRange);
            } catch (IOException e) {
                LogUtils.log(Log.ERROR, TAG, "failed to write chunk to exit tiny file");
            }

            // Without an existing tiny file, the chunk is stored as a new cache entry that
            // ChunkWriter builds.
            if (!success) {

                LogUtils.log(Log.INFO, TAG, "saveChunk to new chunk file." + tempFile
                        + " mRange:" + mRange + " key:" + getRequestKey());
                DiskCache.Writer chunkFileWriter = new ChunkWriter(tempFile, chunk, mAudioFileLength);

                AudiosPool.instance().saveToCache(getRequestKey(), chunkFileWriter, mIsDownload);

            }
        }

        public Range getRange() {
            return mRange;
        }

        @Override
        protected void onLoadFinished(String path, boolean success) {
            super.onLoadFinished(path, success);
            if (!success) {
                mIsLiving = false;
                return;
            }

            saveChunk(path);
            if (getCacheFile() != null && getCacheFile().exists() &&
                    mAudioFileLength != -1) {
                mRequestPercent =
                        (int) Math.min(99, getCacheFile().length() * 100.f / mAudioFileLength);
            }

            onTinyLoadFinished();
            checkNextLoad();
        }


        @Override
        protected void onStreamLoad(int readLen) {
            super.onStreamLoad(readLen);
            onTinyLoadingReadSize(readLen);
        }
    }

    /**
     * Loads the given range.
     *
     * @param range the range to load
     * @param async whether to load on the loader thread
     */
    private void loadRange(final Range range, final boolean async)  throws IOException{
        // Each load marks the request living and creates the handler thread on first use. An async
        // failure only clears mIsLiving and logs, while a synchronous failure is thrown to the
        // caller.
        LogUtils.log(Log.INFO, TAG, "loadRange: " + range + ",async:" + async);
        mIsLiving = true;
        if (mLoadTaskHandler == null){
            HandlerThread thread = new HandlerThread("audio_request_"+this.hashCode());
            thread.start();
            mLoadTaskHandler = new Handler(thread.getLooper());
        }
        if (async) {
            mLoadTaskHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        retryDoLoadRange(range, async);
                    } catch (IOException e) {
                        mIsLiving = false;
                        LogUtils.log(Log.ERROR, TAG, "Error on preloading range:", e);
                    }
                }
            });
        } else {
            retryDoLoadRange(range, async);
        }
    }

    private void retryDoLoadRange(Range range, boolean async) throws IOException {
        // The range is tried at most four times in a row with no delay: the first try plus three
        // retries as retryCount goes 0, 1, 2, 3. A wrapped HearHttpException with error code -2822
        // ends the loop at once.
        int retryCount = 0;
        while (true) {
            try {
                doLoadRange(range, async);
                break;
            } catch (IOException e) {
                LogUtils.log(Log.DEBUG, TAG, "retryDoLoadRange count:" + retryCount);
                Throwable cause = e.getCause();
                if (cause instanceof HearHttpException
                        && ((HearHttpException) cause).getErrorCode() == -2822) {
                    throw e;
                }
                if (retryCount < 3) {
                    ++retryCount;
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Returns true whenever the file exists, even if the manager hands back a null editor, so
     * callers also check mTinyEditor.
     */
    protected final boolean resetTinyEditor(@Nullable File file) {
        if(file != null && file.exists()) {
            mTinyEditor = TinyFilesManager.instance().getEditor(file.getPath());
            return true;
        }
        return false;
    }

    protected final void cleanTinyEditor() {
        mTinyEditor = null;
    }

    private void initTinyEditor() {
        // An existing editor is kept; only a missing one triggers a new cache lookup.
        if (mTinyEditor != null) {
            return;
        }
        resetTinyEditor(getCacheFile());
    }

    @Override
    public void close() throws IOException {
        mIsLiving = false;
        if (mLoadTask != null){
            mLoadTask.abort();
            mLoadTask = null;
        }
        if(mLoadTaskHandler != null){
            mLoadTaskHandler.getLooper().quit();
            mLoadTaskHandler = null;
        }
        AudioUtils.safeClose(mTinyDataSource);
    }

    @Override
    public File getCacheFile() {
        if (mCacheFile != null) {
            return mCacheFile;
        }

        File cachedAudioFile = null;
        AudioKey audioKey = getRequestKey();
        AudioKey equiVerKey = audioKey.equivalence();
        // equivalent key's whole cache file first
        if (equiVerKey != null) {
            File onlineEquiCacheFile = AudiosPool.instance().getDownloadCachedAudioFile(equiVerKey);
            if (!mIsDownload
                    &&(onlineEquiCacheFile == null ||!onlineEquiCacheFile.exists())) {
                File audioCacheFile = AudiosPool.instance().getCachedAudioFile
                        (equiVerKey);
                onlineEquiCacheFile = audioCacheFile != null && audioCacheFile.exists() ? audioCacheFile : null;
            }

            boolean exist = onlineEquiCacheFile != null && onlineEquiCacheFile.exists();
            if (exist) {
                Editor editor = TinyFilesManager.instance().getEditor(onlineEquiCacheFile.getPath());
                if (editor != null && editor.isWholeFile()) {
                    cachedAudioFile = onlineEquiCacheFile;
                    LogUtils.log(Log.DEBUG, TAG,
                            "use equivalent cache file.");
                }
            }
        }
        // fall back to the request key's own cache file
        if (cachedAudioFile == null) {
            File onlineAudioCacheFile = AudiosPool.instance().getDownloadCachedAudioFile(audioKey);
            if (!mIsDownload &&
                    (onlineAudioCacheFile == null || !onlineAudioCacheFile.exists())) {
                onlineAudioCacheFile = AudiosPool.instance().getCachedAudioFile(audioKey);
            }
            cachedAudioFile = onlineAudioCacheFile;
        }

        if (cachedAudioFile == null || !cachedAudioFile.exists()) {
            return cachedAudioFile;
        }

        mCacheFile = cachedAudioFile;
        return cachedAudioFile;
    }

    public void onOpen(){

    }

    @Override
    public final boolean open() throws IOException {
        onOpen();
        initTinyEditor();
        if (mTinyEditor == null) {
            if (mRange.isWhole()) {
                LogUtils.logCache(getRequestKey().getAudioId(), 2);
            }
            loadRange(mRange,false);
            return false;
        }
        mAudioFileLength = mTinyEditor.getLength();
        Chunk chunk = mTinyEditor.nextMiss(mRange.getStart());
        if (chunk != null) {
            if (mRange.isWhole()) {
                LogUtils.logCache(getRequestKey().getAudioId(), chunk.getOffset() == 0 ? 2 : 3);
            }
            // load asynchronously when the missing chunk is far enough ahead
            loadRange(new Range(chunk.getOffset(), chunk.getOffset() + chunk.getLength()),
                    chunk.getOffset() > mRange.getStart() + 524288L);
            return chunk.getOffset()
                    > mRange.getStart() + 524288L;
        } else {
            if (mRange.isWhole()) {
                LogUtils.logCache(getRequestKey().getAudioId(), 3);
            }
            return true;
        }
    }

    @Override
    public AudioCacheStatus isWholeAudioCache() {
        initTinyEditor();
        if (mTinyEditor != null) {
            return mTinyEditor.nextMiss(0) == null ? AudioCacheStatus.FullCache :
                    AudioCacheStatus.PartCache;
        } else {
            return AudioCacheStatus.NoCache;
        }
    }

    @Override
    public int getDownloadAudioPercent() {
        // A full cache reports 100 regardless of mRequestPercent, which never exceeds 99.
        if (isWholeAudioCache() == AudioCacheStatus.FullCache) {
            return 100;
        }
        return mRequestPercent;
    }

    /**
     * Hook that runs once a response has been obtained and before its task is built; it is empty
     * here.
     */
    public void onTinyLoadingStart(){

    }

    /**
     * Hook that runs after a successful load has been saved and before the next load check.
     */
    public void onTinyLoadFinished(){

    }

    /**
     * Hook that receives each stream read size from the load task.
     */
    public void onTinyLoadingReadSize(int downloadSize) {

    }

    @Override
    public boolean isLiving() {
        return mIsLiving;
    }

    @Override
    public DataSource createFileSource() throws IOException {
        AudioUtils.safeClose(mTinyDataSource);
        mTinyDataSource = new TinyDataSource(this, mAudioFileLength);
        if (mLoadTask != null) {
            Range mRange = mLoadTask.getRange();
            mTinyDataSource
                    .notifyLoadTaskChanged(mLoadTask, mRange.getStart(), mRange.getEnd() - mRange.getStart());
        }

        // check for the next range once enough data has been read
        mTinyDataSource.setProgressListener(new TinyDataSource.ProgressListener() {
            long prePosition = mRange.getStart();

            @Override
            public void onRead(long position) {
                if (mLoadTask != null && !mLoadTask.isFinished()) {
                    return;
                }
                if (position - prePosition > 524288L){
                    prePosition = position;
                    checkNextLoad();
                }
            }
        });
        return mTinyDataSource;
    }

    @Nullable
    private String getResponseContentType(@NonNull Response response) {
        return response.header("Content-Type");
    }

    /**
     * Takes the total from the part after "/" in Content-Range; for example "bytes 0-99/5000"
     * gives 5000. Without that value it falls back to Content-Length, and returns -1 when neither
     * header parses.
     */
    private long getResponseLength(@NonNull Response response) {
        String range = response.header("Content-Range");
        long length = -1;
        if (!(range == null || range.isEmpty())) {
            String[] parts = range.split("/");
            if (parts.length == 2) {
                length = (long) AudioUtils.safeParse(parts[1], -1);
            }
        }
        if (length != -1) {
            return length;
        } else {
            return getResponseContentLength(response);
        }
    }

    private long getResponseContentLength(@NonNull Response response) {
        return AudioUtils.safeParse(response.header("Content-Length"), -1);
    }
}
