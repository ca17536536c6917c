// Stand-in for the maker's downloader library RenameDelegate (com.tencent.moai.downloader, not served): written from the project's callers.
package com.tencent.moai.downloader.delegate;

/** Chooses the final path of a finished download, given the task's file path. */
public interface RenameDelegate {
    String rename(String filePath);
}
