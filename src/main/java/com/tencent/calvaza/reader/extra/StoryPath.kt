/*
 * Builds a chapter's storage paths by adding a suffix for each index type to
 * PathStorage.getStoragePath, and deletes chapter data.
 */
package com.tencent.calvaza.reader.extra

import android.util.Log
import com.tencent.calvaza.reader.storage.PathStorage
import com.tencent.calvaza.util.WRLog

import java.io.File

import moai.io.Files

class StoryPath {
    companion object{
        fun getStoryParaIndexPath(bookId: String, chapterId: Int): String {
            return PathStorage.getStoragePath(bookId, chapterId) + ".story_ts"
        }
        fun getStoryStyleIndexPath(bookId: String, chapterId: Int): String {
            return PathStorage.getStoragePath(bookId, chapterId) + ".story_st"
        }

        /**
         * Quietly removes the base chapter file and the .story_st file. Any exception is logged
         * instead of thrown.
         */
        fun deleteChapterData(bookId: String, chapterId: Int) {
            try {
                Files.deleteQuietly(File(PathStorage.getStoragePath(bookId, chapterId)))
                Files.deleteQuietly(File(getStoryStyleIndexPath(bookId, chapterId)))
            } catch (e: Exception) {
                WRLog.log(Log.ERROR, "StoryPath", "delete file failed", e)
            }
        }
    }

}
