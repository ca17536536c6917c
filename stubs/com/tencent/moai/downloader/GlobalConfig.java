// Stand-in for the maker's downloader library GlobalConfig (com.tencent.moai.downloader, not served): written from the project's callers.
package com.tencent.moai.downloader;

/** Process-wide defaults of the downloader. */
public final class GlobalConfig {
    /** Where partial downloads are kept when the manager was given no folder. */
    public static String DEFAULT_TMP_FILE_DIR;
    /** Tasks that run at the same time. */
    public static int MAX_RUNNING_TASKS = 3;

    private GlobalConfig() {
    }
}
