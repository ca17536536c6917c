// Stand-in for the maker's downloader library DownloadFileUtil (com.tencent.moai.downloader, not served): written from the project's callers.
package com.tencent.moai.downloader.file;

import com.tencent.moai.downloader.DownloadManager;
import com.tencent.moai.downloader.GlobalConfig;

import java.io.File;

/** Paths of partial downloads: one tmp file per task id and part, in the manager's tmp folder. */
public final class DownloadFileUtil {
    private DownloadFileUtil() {
    }

    /** The manager's tmp folder, else GlobalConfig.DEFAULT_TMP_FILE_DIR (may be null). */
    public static String getDefaultTmpFileDir() {
        DownloadManager m = DownloadManager.peekInstance();
        if (m != null && m.getDefaultTmpFileDir() != null) {
            return m.getDefaultTmpFileDir();
        }
        return GlobalConfig.DEFAULT_TMP_FILE_DIR;
    }

    /** e.g. ".../tmp/123456_0.tmp" */
    public static String getTmpFile(long taskId, int part) {
        String dir = getDefaultTmpFileDir();
        if (dir == null) {
            dir = System.getProperty("java.io.tmpdir");
        }
        return dir + File.separator + taskId + "_" + part + DownloadFileDefine.TMP_SUFFIX;
    }

    /** Moves from to to (replacing it), copying when a rename across folders fails. */
    public static boolean moveFile(File from, File to) {
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (to.exists()) {
            to.delete();
        }
        if (from.renameTo(to)) {
            return true;
        }
        try (java.io.FileInputStream in = new java.io.FileInputStream(from);
             java.io.FileOutputStream out = new java.io.FileOutputStream(to)) {
            byte[] buf = new byte[16384];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (java.io.IOException e) {
            return false;
        }
        return from.delete() || true;
    }
}
