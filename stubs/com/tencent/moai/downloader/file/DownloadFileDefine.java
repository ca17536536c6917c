// Stand-in for the maker's downloader library DownloadFileDefine (com.tencent.moai.downloader, not served): written from the project's callers.
package com.tencent.moai.downloader.file;

import android.os.Environment;

import java.io.File;

/** Well-known download folders. */
public final class DownloadFileDefine {
    /** The shared Download folder of the external storage. */
    public static final String EXTERNAL_DOWNLOAD = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + Environment.DIRECTORY_DOWNLOADS;
    public static final String TMP_SUFFIX = ".tmp";

    private DownloadFileDefine() {
    }
}
