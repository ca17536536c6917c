/*
 * Helpers for raw 16-bit little-endian PCM audio files: directory layout, conversion between byte
 * length and duration, loudness measurement, resampling, mixing two tracks and automatic gain.
 * init should run first, because getTempDir and getBGMDir build on getAudioDir, which otherwise
 * falls back to a fixed path and logs an error. The file-processing methods read input in small
 * chunks and release streams through safeClose in finally blocks. Most of them report failure by
 * returning false instead of throwing.
 */
package com.tencent.calvaza.audio;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.google.common.io.Files;
import com.tencent.calvaza.audio.player.AudioPlayer;
import com.tencent.calvaza.audio.player.exo.upstream.FileDataSource;
import com.tencent.calvaza.audio.player.track.SilkProvider;
import com.tencent.calvaza.audio.player.track.TrackPlayer;
import com.tencent.calvaza.voice.SpeexReSampler;
import com.tencent.calvaza.voice.WRSpeex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

public class AudioUtils {
    private static final String TAG = "AudioUtils";

    public static final String DEFAULT_AUDIO_DIR = "/sdcard/tencent/weread/audio/";
    public static final int DEFAULT_SAMPLE_FREQUENCY = 16000;
    public static final int DEFAULT_BITS_PER_SAMPLE = 16;

    private static String sAudioDir;
    public static volatile boolean releaseAudioImm = false;

    /**
     * sAudioDir must be assigned before getBGMDir and getTempDir are called, otherwise both would
     * resolve against the fallback directory.
     */
    public static void init(Context context, String audioDir) {
        sAudioDir = audioDir;
        File file;

        String bgmDir = getBGMDir();
        file = new File(bgmDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        String tempDir = getTempDir();
        final File tmpFile = new File(tempDir);
        if (!tmpFile.exists()) {
            tmpFile.mkdirs();
        } else {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    clearTmpFiles(tmpFile);
                }
            }, "audio_tmp_clear");
            thread.start();
        }
    }

    private static void clearTmpFiles(File dir) {
        FileFilter fileFilter = new FileFilter() {
            public boolean accept(File file) {
                return file.getPath().endsWith(".tmp");
            }
        };

        // listFiles returns null when the directory cannot be listed, hence the check before
        // iterating.
        File files[] = dir.listFiles(fileFilter);
        if (files != null) {
            for(File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Returns 0 for a missing path or a directory. The result assumes mono data and is narrowed to
     * int milliseconds.
     */
    public static int computePCMDuration(String path, int sampleFreq, int bitsPerSample) {
        File file = new File(path);
        long duration = 0;
        if (file.exists() && !file.isDirectory()) {
            duration = fileLenToDuration(file.length(), sampleFreq, bitsPerSample);
        }
        return (int) duration;
    }

    /**
     * Multiplies before dividing so precision is kept. Example: 1000 ms, 16 bit, 16000 Hz, mono
     * gives 1000*16*16000/8/1000 = 32000 bytes.
     */
    public static long durationToFileLen(long durationMs, int sampleFreq, boolean stereo, int bitsPerSample) {
        return durationMs * bitsPerSample * sampleFreq * (stereo ? 2 : 1) / 8 / 1000;
    }

    public static long fileLenToDuration(long fileLen, int sampleFreq, int bitsPerSample) {
        return fileLenToDuration(fileLen, sampleFreq, false, bitsPerSample);
    }

    /**
     * Inverse of durationToFileLen: 32000 bytes becomes 256000 bits, then 256000*1000/16000/16 =
     * 1000 ms for mono. Stereo halves the result.
     */
    public static long fileLenToDuration(long fileLen, int sampleFreq, boolean stereo, int bitsPerSample) {
        long len = fileLen;
        long bits = len * 8;
        long duration = bits * 1000 / sampleFreq / bitsPerSample / (stereo ? 2 : 1);
        return duration;
    }

    /**
     * Missing parent directories are created first. createNewFile leaves an existing file
     * untouched and does not throw for it.
     */
    public static void makeSureFileExits(File file) throws IOException {
        File parentFile = file.getParentFile();
        if (parentFile != null) {
            parentFile.mkdirs();
        }
        file.createNewFile();
    }

    public static String getTempDir() {
        return String.format("%stmp/", getAudioDir());
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    public static int calculateVolume(byte[] buffer, int numOfRead) {
        return calculateVolume(buffer, 0, numOfRead);
    }

    /**
     * Computes the mean of the squared raw samples and reports 10*log10 of it, clamped to 0..100.
     * Example: every sample 100 gives a mean of 10000, log10 of 4 and a result of 40. A silent
     * buffer gives log10(0) = -Infinity, whose int cast is clamped up to 0. Requires at least two
     * bytes and numOfRead within the buffer, otherwise 0.
     */
    public static int calculateVolume(byte[] buffer, int offset, int numOfRead) {
        int db = 0;
        if (buffer != null && numOfRead > 1 && numOfRead <= buffer.length) {
            ShortBuffer shortBuffer = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            double v = 0;
            int bufferSize = numOfRead / 2;
            for (int i = 0; i < numOfRead - 1; i += 2) {
                short smallBuffer = shortBuffer.get();
                v += smallBuffer * smallBuffer / (double) bufferSize;
            }
            double log10 = Math.log10(v);
            db = Math.max(0, Math.min(100, (int) (log10 * 10)));
        }
        return db;
    }

    /**
     * Samples are normalised to full scale before squaring, so the result is dBFS: at most about 0
     * for full-scale input and negative otherwise. Example: every sample 16384 gives a mean square
     * near 0.25 and 10*log10 near -6.02, truncated to -6. Pure silence returns -100 instead of
     * taking log10(0).
     */
    public static int calculateDecibel(byte[] buffer, int offset, int numOfRead) {
        int db = 0;
        if (buffer != null && offset >= 0 && numOfRead > 1 && numOfRead + offset <= buffer.length) {
            ShortBuffer shortBuffer = ByteBuffer.wrap(buffer, offset, numOfRead).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            double v = 0;
            int bufferSize = numOfRead / 2;
            for (int i = 0; i < numOfRead - 1; i += 2) {
                short sample = shortBuffer.get();
                // 16位符号位先扩展为int
                double mag = sample / (double) Short.MAX_VALUE;
                v += Math.pow(mag, 2) / bufferSize;
            }
            if (v == 0) {
                db = -100;
            } else {
                double log10 = Math.log10(v);
                db = (int) (log10 * 10);
            }
        }
        return db;
    }

    public static boolean isWiredHeadsetOn(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isWiredHeadsetOn();
    }

    /**
     * Produces one volume value per chunk of 20*4*sampleRate/1000 bytes; at 16000 Hz that is 1280
     * bytes, or 640 samples. An empty list is returned for a null or missing path; a read error
     * keeps the values collected so far.
     */
    public static List<Integer> calculatePCMVolumes(String path, int sampleRate) {
        List<Integer> volumes = new ArrayList<>();
        if (path == null) {
            return volumes;
        }
        File file = new File(path);
        if (!file.exists()) {
            return volumes;
        }

        BufferedInputStream bufferedInputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
            byte[] buffer = new byte[20 * 4 * sampleRate / 1000];
            int numOfRead;
            while ((numOfRead = bufferedInputStream.read(buffer)) > 0) {
                int volume = calculateVolume(buffer, numOfRead);
                volumes.add(volume);
            }
        } catch (FileNotFoundException e) {
            LogUtils.log(Log.ERROR, TAG, "pcm file not found:" + e);
        } catch (IOException e) {
            LogUtils.log(Log.ERROR, TAG, "exception on reading pcm file:" + e);
        } finally {
            AudioUtils.safeClose(bufferedInputStream);
        }

        return volumes;
    }

    public static boolean noiseSuppress(String srcPCMPath, String destPCMPath) {
        return WRSpeex.noiseSuppress(srcPCMPath, destPCMPath);
    }

    /**
     * Equal rates skip the resampler and copy the file with Guava's Files.copy. Otherwise a
     * missing source returns false before any output is created.
     */
    public static boolean resample(String sourceFile, int sourceSampleRate, String destFile, int destSampleRate) {
        File srcFile = new File(sourceFile);
        File targetFile = new File(destFile);
        if (!srcFile.exists()) {
            return false;
        }

        if (sourceSampleRate == destSampleRate) {
            try {
                Files.copy(srcFile, targetFile);
                return true;
            } catch (IOException e) {
                LogUtils.log(Log.ERROR, TAG, "Error on copying file from:" + sourceFile + ",to:" + destFile + ",e:" + e);
                return false;
            }
        }

        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        SpeexReSampler speexReSampler = null;
        // Example: 16000 Hz gives 320 bytes per read. The same size is used for the resampler's
        // buffers and for the output array.
        int chunkBytesSize = sourceSampleRate * 20 / 1000;  // 每次读取的字节数
        try {
            speexReSampler = new SpeexReSampler(chunkBytesSize,sourceSampleRate,destSampleRate);
            byte[] chunkBytes = new byte[chunkBytesSize];//存储读取的pcm数据
            byte[] spareBytes = new byte[chunkBytesSize];//存储转换采样率之后的pcm数据
            int size;

            bufferedInputStream = new BufferedInputStream(new FileInputStream(srcFile));
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
            while ((size = bufferedInputStream.read(chunkBytes)) > 0){
                // size is replaced by the byte count the resampler produced, and only that many
                // bytes of spareBytes are written.
                size = speexReSampler.reSample(chunkBytes,size,spareBytes);
                bufferedOutputStream.write(spareBytes, 0, size);
            }
            return true;
        } catch (final FileNotFoundException e) {
            LogUtils.log(Log.ERROR, TAG, "Error on opening file:" + e);
            return false;
        } catch (IOException e) {
            LogUtils.log(Log.ERROR, TAG, "Error on handling file:" + e);
            return false;
        } finally {
            safeClose(bufferedInputStream);
            safeClose(bufferedOutputStream);
            safeClose(speexReSampler);
        }
    }

    /**
     *
     * @param srcPath1 PCM格式 16bit 单声道
     * @param srcPath2 PCM格式 16bit 单声道
     * @param destPath PCM格式 16bit 单声道
     * @param offsetTime1 ,提前多少个packet，正数提前，负数延时
     * @return
     */
    public static boolean mixAudio(String srcPath1, String srcPath2, String destPath, int offsetTime1) {
        // 20 * 16 * 1 * 2 = 640 bytes, so one unit of offsetTime1 shifts the tracks by 640 bytes.
        final int packetSizeInByte = 20 * 16 * 1 * 2;   // 20ms 16k Hz 单声道 16bit
        BufferedInputStream is1 = null;
        RandomAccessFile is2 = null;
        BufferedOutputStream os = null;
        try {
            is1 = new BufferedInputStream(new FileInputStream(srcPath1));
        } catch (final FileNotFoundException e) {
            // Only is1 could have been opened here and its constructor failed, so these calls all
            // receive null and do nothing.
            safeClose(is1);
            safeClose(is2);
            safeClose(os);
            return false;
        }

        final float weight1 = 1.0f; //话筒
        final float weight2 = 0.5f;    //人声

        try {
            is2 = new RandomAccessFile(srcPath2, "r");
            os = new BufferedOutputStream(new FileOutputStream(destPath));

            final byte[] buffer1 = new byte[1024];
            final byte[] buffer2 = new byte[1024];
            {
                // Example: offsetTime1 = -3 gives 1920 bytes. A value of 0 or below copies that
                // many bytes of the first file through unmixed. A positive value starts the second
                // file 1920 bytes in instead.
                int preSizeInByte = Math.abs(offsetTime1) * packetSizeInByte;
                if (offsetTime1 <= 0) {
                    // Copy the head of the first file unmixed
                    int sizeRead = 0;
                    int sizeToRead = 0;
                    while (sizeRead < preSizeInByte) {
                        int leftSize = preSizeInByte - sizeRead;
                        sizeToRead = leftSize > buffer2.length ? buffer2.length : leftSize;
                        int size = is1.read(buffer1, 0, sizeToRead);
                        if (size > 0) {
                            os.write(buffer1, 0, size);
                            sizeRead += size;
                        } else {
                            // Reach file end
                            return false;
                        }
                    }
                } else {
                    is2.seek(preSizeInByte);
                }
            }

            int read;
            // The first file sets the output length; each chunk of it is mixed with the same
            // number of bytes from the second file.
            while ((read = is1.read(buffer1)) > 0) {
                int tmpRead = is2.read(buffer2, 0, read);
                // When the second file runs out mid-chunk, it restarts from its beginning to fill
                // the rest of the chunk, so a shorter second track loops under the first.
                if (tmpRead < read) {
                    // 此次读取长度小于buffer长度，需要回到文件头
                    is2.seek(0);
                    if (tmpRead < 0) {
                        tmpRead = 0;
                    }
                    is2.read(buffer2, tmpRead, read - tmpRead);
                }

                // Mixing is done in place in buffer1, which is why buffer1 is what gets written.
                int size = mixPCMs(buffer1, buffer2, read, weight1, weight2);
                os.write(buffer1, 0, size);
            }
        } catch (IOException e) {
            return false;
        } finally {
            safeClose(is1);
            safeClose(is2);
            safeClose(os);
        }
        return true;
    }

    /**
     * Decodes each little-endian 16-bit pair, sums the two samples with their weights, and writes
     * the result back into buffer1. Example: s1 = 1000, s2 = 400, weights 1.0 and 0.5 give 1200.
     * sizeInByte is expected to be even and within both buffers.
     */
    public static int mixPCMs(byte[] buffer1, byte[] buffer2, int sizeInByte, float weight1, float weight2) {
        for (int i = 0; i < sizeInByte; i += 2) {
            short s1 = (short) (buffer1[i] & 0xff | buffer1[i + 1] << 8);
            short s2 = (short) (buffer2[i] & 0xff | buffer2[i + 1] << 8);
            short tmpS = (short) (s1 * weight1 + s2 * weight2);
            buffer1[i] = (byte) tmpS;
            buffer1[i + 1] = (byte) (tmpS >> 8);
        }
        return sizeInByte;
    }

    /**
     * Raises the whole file by one gain so that its loudest 20 ms packet reaches -15 dBFS. The
     * first pass measures per-packet dBFS, and the second rewrites every sample scaled by the
     * gain.
     */
    public static boolean audioAGC(String pcm, String destPath, int sampleRate) {
        if (pcm == null || !new File(pcm).exists()) {
            return false;
        }

        int peakDecibel = Integer.MIN_VALUE;
        double avgDecibel = 0;

        RandomAccessFile is2 = null;
        BufferedOutputStream os = null;
        try {
            is2 = new RandomAccessFile(pcm, "r");
            // The output file is created before any check below, so it exists even when the method
            // returns false.
            os = new BufferedOutputStream(new FileOutputStream(destPath));

            // Example: 16000 Hz gives 640 bytes, 20 ms of 16-bit mono.
            final int packetSizeInByte = sampleRate * 20 * 2 / 1000;
            byte[] buffer = new byte[packetSizeInByte];
            int read;
            int packetCount = 0;
            while ((read = is2.read(buffer)) > 0) {
                int decibel = calculateDecibel(buffer, 0, read);
                peakDecibel = Math.max(decibel, peakDecibel);
                avgDecibel += decibel;
                packetCount++;
            }

            if (packetCount == 0) {
                return false;
            }

            avgDecibel /= packetCount;
            // The gain is applied only when the peak stands at least 15 dB above the average
            // packet and is still below the -15 dB target.
            if (peakDecibel - avgDecibel < 15) {
                return false;
            }

            int expectedDecibel = -15;
            if (peakDecibel >= expectedDecibel) {
                return false;
            }

            int decibelToChange = expectedDecibel - peakDecibel;
            // decibelToChange = 20lgA, A=10^(decibelToChange/20)
            // decibelToChange = 20*lgA1, 20*lgA2 = decibelToChange+decibelToChange
            // 10*lgA2/A1 = decibelToChange, A2/A1=10^(decibelToChange/10)
            double weight1 = Math.pow(10, decibelToChange / 10.0);

            is2.seek(0);
            while ((read = is2.read(buffer)) > 0) {
                // sb reads and tmpSb writes over the same bytes, so each sample is scaled and
                // written back in place and then clamped to the short range.
                ShortBuffer sb = ByteBuffer.wrap(buffer, 0, read).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                ShortBuffer tmpSb = ByteBuffer.wrap(buffer, 0, read).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                while (sb.hasRemaining()) {
                    tmpSb.put((short) Math.max(Math.min(sb.get() * weight1, Short.MAX_VALUE), Short.MIN_VALUE));
                }
                os.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            LogUtils.log(Log.ERROR, TAG, "error on agc:" + e);
            return false;
        } finally {
            safeClose(is2);
            safeClose(os);
        }
    }

    /**
     * The player is started before it is returned, and the caller holds the only reference for
     * stopping it.
     */
    public static AudioPlayer playSilkAudio(String localVoicePath) {
        LogUtils.log(Log.DEBUG, TAG, "silkFilePath: " + localVoicePath);
        AudioPlayer audioPlayer = new TrackPlayer(new FileDataSource(localVoicePath) , SilkProvider.sProvider);
        audioPlayer.start();
        return audioPlayer;
    }

    /**
     * IOException is swallowed silently; any other exception from close is reported through
     * LogUtils.logReport instead of propagating.
     */
    public static void safeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
            } catch (Exception e){
                LogUtils.logReport("Audio close exception");
            }
        }
    }

    /**
     * Returns def for null and for any text Integer.parseInt rejects, because every Throwable is
     * caught.
     */
    public static int safeParse(String s, int def) {
        if (s == null) {
            return def;
        } else {
            try {
                return Integer.parseInt(s);
            } catch (Throwable ignore) {
                return def;
            }
        }
    }

    /**
     * Fallback for calls made before init. It tries to create the default directory, uses the
     * storage root when that directory cannot be created and does not already exist, and logs an
     * error on every such call.
     */
    public static String getAudioDir() {
        if (sAudioDir == null) {
            String result = "/sdcard/tencent/weread/audio/";
            File file = new File(result);
            // mkdirs returns false when the directory already exists, so the exists and
            // isDirectory checks keep an existing directory from being treated as a failure.
            if (!file.mkdirs() && (!file.exists() || !file.isDirectory())) {
                result = "/sdcard/";
            }
            LogUtils.log(Log.ERROR, TAG, "get audio directory without initialize:" + result);
            return result;
        }
        return sAudioDir;
    }

    public static String getBGMDir() {
        return String.format("%sbgm/", getAudioDir());
    }
}
