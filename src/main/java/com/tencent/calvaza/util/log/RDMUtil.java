/*
 * Reads the last lines of a text file by seeking backward one byte at a time from the end,
 * building a line each time a line feed is reached, and optionally keeping only lines that contain
 * a marker. Reading stops once enough lines are kept or the file start is reached, and lines come
 * back in file order. It also provides the native error log directory.
 */
package com.tencent.calvaza.util.log;

import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.util.WRLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import moai.io.Files;

public class RDMUtil {
    private static String TAG = "RDMUtil";
    /**
     * Resolved once at class load, so the application context must already exist when RDMUtil is
     * first used.
     */
    private static final String RQD_NATIVE_ERR_LOG_PATH =
            WRApplicationContext.sharedContext().getFilesDir() + "/rqdnativelog/";

    /**
     * True if the line contains any marker; an empty marker array keeps nothing.
     */
    private static boolean filterLineWithIWE(String[] s, String str) {
        int i = 0;
        while (i < s.length) {
            if (str.contains(s[i])) {
                return true;
            }
            i++;
        }
        return false;
    }

    // Bytes are collected while reading backwards, so they are reversed here
    private static String getLine(ByteArrayOutputStream byteArrayOutputStream) {
        byte byteArray[] = byteArrayOutputStream.toByteArray();
        int i = byteArray.length - 1;
        int i2 = 0;
        while (i > i2) {
            byte tmp = byteArray[i];
            byteArray[i] = byteArray[i2];
            byteArray[i2] = tmp;
            i--;
            i2++;
        }
        return new String(byteArray);
    }

    public static String getRqdNativeLogPath() {
        String str = RQD_NATIVE_ERR_LOG_PATH;
        // Returns null when the directory cannot be created.
        if (!Files.tryMkdirs(new File(str))) {
            return null;
        }
        return str;
    }

    public static List<String> readFileLastLines(String path, int linesToRead,
                                                 String[] markers, boolean filterLines) {
        if (!new File(path).exists()) {
            return null;
        }
        ArrayList<String> lines = new ArrayList<String>(50);
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(path, "r");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Index of the last byte; an empty file gives -1, so only the final block below runs,
            // yielding one empty string when filtering is off.
            long length = raf.length() - 1;
            long sign = length;
            while (sign >= 0 && lines.size() < linesToRead) {
                raf.seek(sign);
                int readByte = raf.read();
                // 10 is a line feed and 13 a carriage return, which is dropped; a line feed at the
                // last byte is skipped so a trailing newline adds no empty line. For bytes a, LF,
                // b, LF, line "b" is made at index 1 and "a" after the loop.
                if (readByte != 10) {
                    if (readByte != 13) {
                        baos.write(readByte);
                    }
                } else if (sign < length) {
                    String line = getLine(baos);
                    boolean keepTheLine;
                    if (filterLines) {
                        keepTheLine = filterLineWithIWE(markers, line);
                    } else {
                        keepTheLine = true;
                    }
                    if (keepTheLine) {
                        // only save the line that meet the condition
                        lines.add(0, line);
                    }
                    baos.reset();
                }
                sign--;
            }
            // Reaching -1 means the loop hit the file start rather than the line count, so the
            // bytes before the first line feed still form a line.
            if (sign == -1) {
                String line = getLine(baos);
                boolean keepTheLine;
                if (filterLines) {
                    keepTheLine = filterLineWithIWE(markers, line);
                } else {
                    keepTheLine = true;
                }
                if (keepTheLine) {
                    // only save the line that meet the condition
                    lines.add(0, line);
                }
            }
            return lines;
        } catch (Exception e) {
            WRLog.log(3, TAG, "readFileLastLines err:" + e.toString());
            return null;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e2) {
                    WRLog.log(3, TAG, "readFileLastLines. close file err:" + e2.toString());
                }
            }
        }
    }
}
