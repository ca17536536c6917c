/*
 * Turns a chapter's encrypted file into page layout data, and stores downloaded chapter content
 * encrypted on disk. chapterTypeSetting returns an Observable that does its work on each
 * subscription. It copies page size and reading settings into the ChapterSetting and picks a
 * measuring font. It then decrypts and parses the chapter file and lays it out page by page,
 * writing encoded position lists to the index file and handing page start offsets to
 * PendingStorage. json and txt write incoming streams through an encrypting stream keyed by book
 * id and chapter uid. txt and saveSaltAndStyleId record keys and style ids in storage, syncing the
 * chapter list and retrying once when an update changes no row.
 */
package com.tencent.calvaza.reader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.google.common.base.Throwables;
import com.google.common.io.Closeables;
import com.tencent.calvaza.book.BooksKt;
import com.tencent.calvaza.bookdownloadservice.watcher.LoadingWatcher;
import com.tencent.calvaza.bookservice.domain.ParagraphConfig;
import com.tencent.calvaza.chapter.domain.Loading;
import com.tencent.calvaza.chapter.domain.LoadingProgress;
import com.tencent.calvaza.chapterservice.model.ChapterServiceKt;
import com.tencent.calvaza.cleaner.PathStorage;
import com.tencent.calvaza.font.FontRepo;
import com.tencent.calvaza.kvDomain.generate.KVChapter;
import com.tencent.calvaza.model.domain.Chapter;
import com.tencent.calvaza.reader.cursor.CSSCursor;
import com.tencent.calvaza.reader.cursor.ParagraphIterator;
import com.tencent.calvaza.reader.cursor.WRParserCursor;
import com.tencent.calvaza.reader.font.FontTypeManager;
import com.tencent.calvaza.reader.layout.BookPageFactory;
import com.tencent.calvaza.reader.layout.PaintManager;
import com.tencent.calvaza.reader.parser.epub.Key;
import com.tencent.calvaza.storage.BookStorage;
import com.tencent.calvaza.storage.ChapterIndex;
import com.tencent.calvaza.reader.storage.PendingStorage;
import com.tencent.calvaza.storage.ReaderSQLiteStorage;
import com.tencent.calvaza.storage.ReaderStorage;
import com.tencent.calvaza.storage.ReaderStorageInterface;
import com.tencent.calvaza.storage.setting.ChapterSetting;
import com.tencent.calvaza.storage.setting.PagePaddingManager;
import com.tencent.calvaza.storage.setting.ReaderSettingInterface;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.WeTeX;
import com.tencent.calvaza.util.crypto.GilbertVernamDecryptInputStream;
import com.tencent.calvaza.util.crypto.GilbertVernamEncryptOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import moai.core.utilities.Indexes;
import moai.core.watcher.Watchers;
import moai.io.Caches;
import moai.io.Files;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;

import rx.Observable;
import rx.Subscriber;

public class Reader {
    private static final String TAG = "TypeSetting";

    /**
     * Emits the chapter uid once and completes when layout succeeds. Any exception goes to
     * onError, and the parser is closed in every case. Progress goes to LoadingWatcher: 0.2 after
     * the file is opened, up to 0.2 plus 0.7 while pages are built, then 1.0.
     */
    public static Observable<Integer> chapterTypeSetting(final Chapter chapter,
            final ChapterSetting chapterSetting,
            final ReaderStorageInterface storage,
            final ParagraphConfig paragraphConfig,
            final String language) {
        return Observable.unsafeCreate(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                WRParserCursor parser = null;
                try {
                    LoadingProgress progress = new LoadingProgress(Loading.RETYPESETTING, chapter.getBookId(), chapter.getChapterUid());
                    long startTime = System.currentTimeMillis();
                    long t = SystemClock.currentThreadTimeMillis();

                    ReaderSettingInterface setting = storage.getSetting();
                    // A zero page size cannot be laid out, so the subscriber gets an error before
                    // any file is opened.
                    if (setting.getPageHeight() == 0
                            || setting.getPageWidth() == 0) {
                        subscriber.onError(new IllegalArgumentException("invalid page width:" + setting.getPageWidth() + ",page height:" + setting.getPageHeight()));
                        return;
                    }
                    // A chapter without an update time is recorded with the epoch time, so
                    // setUpdateTime never receives null.
                    Date updateTime = new Date(0);
                    if (chapter.getUpdateTime() != null) {
                        updateTime = chapter.getUpdateTime();
                    }

                    // Layout uses the page minus the padding delta on both sides: a 1080 wide page
                    // with a delta of 16 gives 1048. chapterSetting still records the unpadded
                    // size.
                    int width = setting.getPageWidth() - PagePaddingManager.INSTANCE.getPagePaddingSizeDelta() * 2;
                    int height = setting.getPageHeight() - PagePaddingManager.INSTANCE.getPagePaddingSizeDelta() * 2;

                    chapterSetting.setFontScale(Resources.getSystem().getConfiguration().fontScale);
                    chapterSetting.setEnableTextIndent(setting.isIndentFirstLine());
                    chapterSetting.setEnableLineSpace(setting.getParagraphSpaceEnabled());
                    chapterSetting.setLayoutWidth(setting.getPageWidth());
                    chapterSetting.setLayoutHeight(setting.getPageHeight());
                    chapterSetting.setUpdateTime(updateTime);

                    chapterSetting.setVerticalParagraph(paragraphConfig.getVertical());
                    chapterSetting.setLanguage(language);

                    WRLog.log(Log.INFO, TAG, "setShowTranslate " + chapter.getChapterUid() + "  setting.isIndentFirstLine()=" + setting.isIndentFirstLine());

                    chapterSetting.setTranslateMode(paragraphConfig.getTranslateMode().name());
                    chapterSetting.setLineHeightType(setting.getLineHeightType());
                    chapterSetting.setPagePaddingType(setting.getPagePaddingType());
                    // 字体都就绪时，比较三种字体下“我”的宽度，明显更宽的那个作为测量字体
                    Typeface systemFont = FontRepo.INSTANCE.getTypefaceIfReady("SourceHanSerifCN-Medium_FDK_motify_strip.otf");
                    Typeface customFont = FontTypeManager.getInstance().getCurrentCustomFont(BooksKt.isEnLanguage(language));
                    Typeface defaultFont = FontRepo.INSTANCE.getSystemTypeface();
                    // Counter for the perf log lines, incremented after each one.
                    int i = 1;
                    // Measuring only happens when both the bundled and custom fonts are loaded;
                    // otherwise the measure font set earlier is left unchanged.
                    if (systemFont != null && customFont != null) {
                        Paint paint = new Paint();
                        paint.setTypeface(systemFont);
                        paint.setTextSize(PaintManager.INSTANCE.textPaint(BooksKt.isEnLanguage(language)).getTextSize());
                        int systemFontWidth = Caches.measureText(paint, '我');
                        paint.setTypeface(customFont);
                        int currentCustomWidth = Caches.measureText(paint, '我');
                        paint.setTypeface(defaultFont);
                        int defaultFontWidth = Caches.measureText(paint, '我');
                        // A font wins only when it is more than 3 pixels wider than both others.
                        // For widths of 30 (bundled), 34 (custom) and 36 (default), 36 is not
                        // above 34 + 3, and no other font wins either, so the measure font is
                        // cleared to null.
                        if (defaultFontWidth > systemFontWidth + 3 && defaultFontWidth > currentCustomWidth + 3) {
                            FontTypeManager.getInstance().setMeasureFont(defaultFont);
                        } else if (currentCustomWidth > systemFontWidth + 3 && currentCustomWidth > defaultFontWidth + 3) {
                            FontTypeManager.getInstance().setMeasureFont(customFont);
                        } else if (systemFontWidth > defaultFontWidth + 3 && systemFontWidth > currentCustomWidth + 3) {
                            FontTypeManager.getInstance().setMeasureFont(systemFont);
                        } else {
                            FontTypeManager.getInstance().setMeasureFont(null);
                        }

                        WRLog.perf(TAG, i++, String.format("typeSetting systemFontWidth:[%d] measureFontWidth:[%d] currentCustomWidth:[%d]",
                                defaultFontWidth, systemFontWidth, currentCustomWidth));
                    }
                    WRLog.perf(TAG, i++, String.format("typeSetting height:[%d] width:[%d]", setting.getPageHeight(), setting.getPageWidth()));
                    WRLog.perf(TAG, i++, String.format("[%d] prepare %s %s updateTime:%d", chapter.getChapterUid(), "reTypeSetting", chapter.getBookId(), updateTime.getTime()));

                    // Opened here and reopened on backfitting; fileLength bounds the parser and
                    // every page start position.
                    FileInputStream fileInputStream = new FileInputStream(PathStorage.getStoragePath(chapter.getBookId(), chapter.getChapterUid()));
                    long fileLength = fileInputStream.getChannel().size();

                    byte[] key = storage.getKey(chapter.getBookId(), chapter.getChapterUid());
                    InputStream inputStream = new BufferedInputStream(
                            new GilbertVernamDecryptInputStream(fileInputStream, key));

                    // An empty or null key is only reported; decryption has already been set up
                    // with it and layout goes on.
                    if (key == null || key.length == 0) {
                        WeTeX.WTLog.ossLog("empty_encrypt_key");
                    }

                    Watchers.of(LoadingWatcher.class).chapterProgress(progress.update(0.2f));
                    WRLog.perf(TAG, i++, String.format("indexFile is %s", chapterSetting.getIndexPath()));
                    // The index file at the setting's index path is rewritten from the start;
                    // indexBuffer holds the concatenated encoded lists for every kept page.
                    OutputStream os = new FileOutputStream(chapterSetting.getIndexPath());
                    final BufferedSink indexBuffer = Okio.buffer(Okio.sink(new BufferedOutputStream(os)));

                    CSSCursor cssCursor = new CSSCursor(chapter.getBookId(), storage, new CSSCursor.CSSCursorDelegate() {
                        // Style ids are read once when the delegate is built, and getStyleIds
                        // returns that same array whatever chapter uid it is given.
                        private final int[] styleIds = storage.getStyleIds(chapter.getBookId(), chapter.getChapterUid());

                        @Override
                        public int getFontLevel(int chapterUid) {
                            return paragraphConfig.getFontLevel();
                        }

                        @Override
                        public int[] getStyleIds(int chapterUid) {
                            return styleIds;
                        }

                        @Override
                        public ParagraphConfig getParagraphConfig() {
                            return paragraphConfig;
                        }
                    }, language);
                    WRLog.perf(TAG, i++, String.format("[%d] makePages start", chapter.getChapterUid()));

                    parser = new WRParserCursor(chapter, inputStream, (int) fileLength, cssCursor, paragraphConfig, language);
                    BookPageFactory factory = new BookPageFactory();

                    // Running total of encoded bytes written to the index file; it is also stored
                    // as the chapter's index length.
                    int indexLength = 0;
                    ParagraphIterator itr = parser.iterator(0);

                    // Byte start offset of each kept page, one int per page.
                    Buffer pendingStartPositions = new Buffer();
                    // Character start offset of each kept page, in step with
                    // pendingStartPositions.
                    Buffer chapterStartPositions = new Buffer();

                    // Eight cumulative end offsets into the index file per kept page, one for each
                    // encoded list.
                    Buffer pendingStartPositionsIndex = new Buffer();
                    // Holds the current page's eight offsets until the next page or the loop's end
                    // decides to flush them.
                    Buffer lastPositionBuffer = new Buffer();
                    // Scratch buffer for one encoded list before it is appended to the index.
                    Buffer posBuffer = new Buffer();

                    boolean isEmptyPageNeedClear = true;
                    // Runs while the parser has paragraphs or the factory still has measured
                    // content to place on a page.
                    while (itr.hasNext() || !factory.isMeasureEnd()) {
                        BookPageFactory.Data data = factory.makePage(itr, width, height);
                        // A backfitting position means the factory needs to restart from an
                        // earlier paragraph. The file is reopened, a new parser built, and the new
                        // iterator advanced until it returns the paragraph at that position. If
                        // none matches, the iterator ends up exhausted.
                        if (data.backfittingPos > -1) {// 注意！回撤会生成新的对象，所以 itr 要重新获取，保证迭代器是正确的
                            fileInputStream = new FileInputStream(PathStorage.getStoragePath(chapter.getBookId(), chapter.getChapterUid()));
                            fileLength = fileInputStream.getChannel().size();
                            inputStream = new BufferedInputStream(new GilbertVernamDecryptInputStream(fileInputStream, key));
                            parser = new WRParserCursor(chapter, inputStream, (int) fileLength, cssCursor, paragraphConfig, language);
                            itr = parser.iterator(0);
                            while (itr.hasNext()) {
                                if (itr.next().pos() == data.backfittingPos)
                                    break;
                            }
                        }
                        // A page starting at or past the end of the file is treated as a layout
                        // error; the loop stops and what was laid out so far is still saved.
                        if (data.startPos < fileLength) {
                            Buffer[] posList = data.pos;
                            // Flushes the previous page's offsets only if that page was kept, so
                            // each kept page contributes exactly eight ints.
                            if(!isEmptyPageNeedClear) {
                                pendingStartPositionsIndex.writeAll(lastPositionBuffer);
                            }
                            // An empty page is skipped when something was already indexed or more
                            // paragraphs follow. An empty page that is the chapter's only page,
                            // with nothing indexed and nothing left, is kept.
                            isEmptyPageNeedClear = data.isEmptyPage && (indexLength != 0 || itr.hasNext());
                            if(!isEmptyPageNeedClear) {
                                // 如果不是最后一页空页，需要重新生成下标
                                lastPositionBuffer.clear();
                                // Each page has eight position lists. Lists 1 to 4 are passed
                                // through repeat encoding before Huffman encoding; lists 0 and 5
                                // to 7 are Huffman encoded directly. After each list the new total
                                // is recorded: lists of 5 and 3 bytes on the first page give
                                // offsets 5 and 8.
                                for (int index = 0; index < 8; index++) {
                                    posBuffer.clear();
                                    if(index != 0 && index <= 4) {
                                        indexLength += Indexes.encodeHaffman(Indexes.encodeRepeatToBuffer(posList[index]), posBuffer);
                                    } else {
                                        indexLength += Indexes.encodeHaffman(posList[index], posBuffer);
                                    }
                                    indexBuffer.writeAll(posBuffer);
                                    lastPositionBuffer.writeInt(indexLength);
                                }
                                pendingStartPositions.writeInt(data.startPos);
                                chapterStartPositions.writeInt(data.startPosInChar);
                            }
                            // Maps the parser's count against the file length onto the 0.2 to 0.9
                            // part of the progress range.
                            Watchers.of(LoadingWatcher.class).chapterProgress(progress.update(parser.getCount() * 0.7f / fileLength));
                        } else {
                            WRLog.assertLog("typesetting error", new ArrayIndexOutOfBoundsException(String.format("typesetting maxSize:%d, startPos:%d", fileLength, data.startPos)));
                            WeTeX.WTLog.ossLog("type_setting_length_exception");
                            break;
                        }
                    }

                    // Flushes the offsets of the final page when it was kept; a skipped trailing
                    // empty page leaves nothing to flush.
                    if(!isEmptyPageNeedClear) {
                        pendingStartPositionsIndex.writeAll(lastPositionBuffer);
                    }

                    WRLog.perf(TAG, i++, String.format("[%d] makePages end pendingStartPositionIndex size %d %d %d", chapter.getChapterUid(), pendingStartPositionsIndex.size(), chapterStartPositions.size(), indexLength));

                    // The index file must be complete before setIndexLength and the pending index
                    // refer to it.
                    indexBuffer.close();

                    parser.close();

                    chapterSetting.setIndexLength(indexLength);

                    // A failure saving the referenced book titles is logged and does not fail the
                    // typesetting.
                    try {
                        KVChapter kvChapter = new KVChapter(chapter.getBookId(), chapter.getChapterUid());
                        Map<String, com.tencent.calvaza.kvDomain.customize.Reference> titles = parser.getReferenceBookTitles();
                        if(titles != null && titles.size() > 0) {
                            kvChapter.setReferenceBookTitles(new ArrayList<>(titles.values()));
                        }
                        kvChapter.update();
                    } catch (Exception e) {
                        WRLog.log(Log.INFO, TAG, "kv save chapter error", e);
                    }

                    WRLog.perf(TAG, i++, String.format("[%d] saveIndex pages:%d", chapter.getChapterUid(), pendingStartPositions.size()));
                    // Snapshots of all position buffers, the parser's lines and counts, and the
                    // chapter setting are queued with PendingStorage together.
                    PendingStorage.getInstance().add(new PendingStorage.PendingIndex(chapter.getBookId(), chapter.getChapterUid(), pendingStartPositions.snapshot(), chapterStartPositions.snapshot(), pendingStartPositionsIndex.snapshot(), parser.getLines().snapshot(), chapterSetting, parser.getCount(), parser.getCharCount()), storage);

                    Watchers.of(LoadingWatcher.class).chapterProgress(progress.update(1f));

                    {
                        // Logs wall clock time alongside the thread's own CPU time, so waiting can
                        // be told apart from work.
                        long time = System.currentTimeMillis() - startTime;
                        t = SystemClock.currentThreadTimeMillis() - t;
                        WRLog.perf(TAG, i++, "para cost time :" + time + " ms runTime:" + t + " ms");
                    }
                    {
                        long time = System.currentTimeMillis() - startTime;
                        String.format("chapterTypeSetting bookId:%s chapterUid:%d cost +%dms", chapter.getBookId(), chapter.getChapterUid(), time);
                    }
                    subscriber.onNext(chapter.getChapterUid());
                    subscriber.onCompleted();
                } catch (Exception e) {
                    WeTeX.WTLog.assertLog(TAG, "TypeSetting error", e);
                    subscriber.onError(e);
                } finally {
                    try {
                        // The parser may still be null if setup failed early; an IOException on
                        // close is swallowed, so it cannot replace the earlier result.
                        Closeables.close(parser, true);
                    } catch (IOException ignored) {
                    }
                }
            }
        });
    }

    /**
     * Creates the databases directory under the app's data directory if needed, then creates the
     * SQLite storage for the account. mkdir creates only the last level of the path.
     */
    public static void init(Context context, String accountId) {
        File fs = new File(Environment.getDataDirectory() + "/data/" + context.getPackageName() + "/databases");
        if (!fs.exists()) {
            fs.mkdir();
        }
        ReaderSQLiteStorage.Companion.createInstance(context, accountId);
    }

    /**
     * Stores a JSON chapter encrypted with the key built from its ids, unless a non-empty file
     * already exists at its path. A size mismatch is only logged here. On failure the key is reset
     * and the file deleted, and only an IOException is thrown again.
     */
    public static void json(String bookId, int chapterUid, InputStream inputStream, long fileLength) throws IOException {
        ReaderStorage storage = BookStorage.INSTANCE;
        String chapterFilePath = PathStorage.getStoragePath(bookId, chapterUid);
        WRLog.log(Log.DEBUG, TAG, "comic bookId[%s], uin[%d] chapterFilePath[%s]", bookId, chapterUid, chapterFilePath);
        if (new File(chapterFilePath).length() > 0) {
            return;
        }
        // The same construction as in txt, so files written by either method are encrypted the
        // same way for a given book and chapter.
        byte[] key = ("Key#" + bookId + "#" + chapterUid).getBytes();
        File chapterFile=new File(chapterFilePath);
        FileOutputStream outputStream = new FileOutputStream(chapterFile);
        OutputStream ops = new GilbertVernamEncryptOutputStream(outputStream, key);

        try {
            Caches.copy(inputStream, ops);
            long size = chapterFile.length();
            if (size == 0 || size != fileLength) {
                WRLog.log(Log.ERROR, TAG, "parse comic %s failed, filesize: %d, inputsize: %d", chapterFilePath, fileLength, size);
            }

        } catch (Throwable e) {
            storage.resetKey(bookId, chapterUid);
            Files.deleteQuietly(new File(chapterFilePath));
            Throwables.throwIfInstanceOf(e, IOException.class);
        } finally {
            outputStream.close();
            ops.close();
        }
    }

    public static void saveSaltAndStyleId(Key key, ReaderStorageInterface storage) {
        boolean result = 0 != storage.updateKey(key.getBookId(), key.getChapterUid(), key.getSalt());
        // A zero result means no row was updated. The chapter list is synced and the update
        // retried once, and the retry's result is not checked.
        if (!result) {
            ChapterServiceKt.chapterService().syncChapterList(key.getBookId());
            storage.updateKey(key.getBookId(), key.getChapterUid(), key.getSalt());
        }

        result = 0 != storage.updateStyleId(key.getBookId(), key.getChapterUid(), key.getStyleIds());
        if (!result) {
            ChapterServiceKt.chapterService().syncChapterList(key.getBookId());
            storage.updateStyleId(key.getBookId(), key.getChapterUid(), key.getStyleIds());
        } else if (key.getUpdateStyIds() != null) {
            for (Integer item : key.getUpdateStyIds()) {
                storage.clearCssCache(item);
            }
        }
    }

    /**
     * Stores a plain text chapter encrypted and records its key. The work is skipped only when
     * both the file and its stored key are non-empty, so a file whose key is missing is written
     * again.
     */
    public static void txt(String bookId, int chapterUid, InputStream inputStream, long fileLength, ReaderStorageInterface storage) throws IOException {
        String chapterFilePath = PathStorage.getStoragePath(bookId, chapterUid);

        byte[] oldKey = storage.getKey(bookId, chapterUid);
        long length = new File(chapterFilePath).length();

        WRLog.log(Log.DEBUG, TAG, String.format("txt bookId[%s], uin[%d] chapterFilePath[%s], salt[%d], fileLength[%d]", bookId, chapterUid, chapterFilePath
                , oldKey == null ? -1 : oldKey.length, length));
        if (length > 0 && oldKey != null && oldKey.length != 0) {
            return;
        }
        byte[] key = ("Key#" + bookId + "#" + chapterUid).getBytes();

        File chapterFile=new File(chapterFilePath);
        FileOutputStream outputStream = new FileOutputStream(chapterFile);
        OutputStream ops = new GilbertVernamEncryptOutputStream(outputStream, key);
        try {
            Caches.copy(inputStream, ops);
            long size = chapterFile.length();
            // Unlike json, a size mismatch fails the write, which sends it through the reset and
            // delete path below.
            if (size == 0 || size != fileLength) {
                throw new IOException(String.format("parse txt %s failed, filesize: %d, inputsize: %d", chapterFilePath, fileLength, size));
            }

            // The index suffix is appended through the encrypting stream after the size check, so
            // it is not part of the compared length.
            ops.write(ChapterIndex.getSuffix().getBytes());
            boolean result = 0 != storage.updateKey(bookId, chapterUid, key);
            if (!result) {
                ChapterServiceKt.chapterService().syncChapterList(bookId);
                storage.updateKey(bookId, chapterUid, key);
            }
        } catch (Throwable e) {
            storage.resetKey(bookId, chapterUid);
            Files.deleteQuietly(new File(chapterFilePath));
            Throwables.throwIfInstanceOf(e, IOException.class);
        } finally {
            outputStream.close();
            ops.close();
        }
    }

    /**
     * Checks only the byte structure of UTF-8: a leading BOM (EF BB BF) is skipped and each lead
     * byte must be followed by the right number of 10xxxxxx bytes. An empty array returns true.
     */
    public static boolean validUTF8(byte b[]) {
        int start = 0;
        if (b.length>=3 && (b[0]&0xFF)==0xEF && (b[1]&0xFF)==0xBB && (b[2]&0xFF)==0xBF) {
            start=3;
        }

        for (int i=start; i<b.length; ++i) {
            int n;
            if ((b[i] & 0x80)==0) { // 0xxxxxxx
                continue;
            } else if ((b[i] & 0xE0)==0xC0) { // 110xxxxx
                // n is the index of the last continuation byte. For E4 B8 AD the lead 1110 gives n
                // = i + 2, so B8 and AD are both checked.
                n = i+1;
            } else if ((b[i] & 0xF0)==0xE0) { // 1110xxxx
                n = i+2;
            } else if ((b[i] & 0xF8)==0xF0) { // 11110xxx
                n = i+3;
            } else {
                // A byte that is neither ASCII nor a valid lead byte, such as a stray continuation
                // byte, fails the check.
                return false;
            }

            while(i<n) {
                ++i;
                // A sequence cut off by the end of the array fails as well.
                if (i >= b.length || (b[i] & 0xC0)!=0x80) { // 10xxxxxx
                    return false;
                }
            }
        }
        return true;
    }

    public interface StyleIdGetter {
        int[] getStyleId(String bookId, int uin);
    }
}
