/*
 * A background thread that deletes files in one folder whose names contain namePrefix, sparing
 * files whose name equals a keepPaths entry. Only direct children are checked and subfolders are
 * skipped. A null, missing or non-directory folder ends the run at once.
 */
package com.tencent.calvaza.review.view

import android.util.Log

import com.tencent.calvaza.util.WRLog

import java.io.File

class DeleteQZONEOldFileTask : Thread {
    private val folder: File?
    private val keepPaths = mutableListOf<String>()
    private val namePrefix: String

    companion object {
        private val TAG = "DeleteQZONEOldFileTask"
    }

    constructor(folder: File?, keepPath: String, namePrefix: String) {
        this.folder = folder
        keepPaths.add(keepPath)
        this.namePrefix = namePrefix
    }

    /**
     * A null or empty list keeps nothing, so every matching file is deleted.
     */
    constructor(folder: File, keepPaths: List<String>?, namePrefix: String) {
        this.folder = folder
        if (keepPaths != null && !keepPaths.isEmpty()) {
            this.keepPaths.addAll(keepPaths)
        }
        this.namePrefix = namePrefix
    }
    override fun run() {
        try {
            val parent = folder
            if(parent == null ||!parent.exists() ||!parent.isDirectory) {
                return
            }
            val toDelete = parent.listFiles {
                // Keep entries are compared with the bare file name, so an entry that includes a
                // directory part never matches.
                f -> f != null && f.isFile && f.exists() && f.name.contains(namePrefix) && !keepPaths.any { pathToKeep ->
                    f.name == pathToKeep
                }
            }

            toDelete?.forEach { f ->
                f.delete()
            }
        }catch (e : Exception) {
            WRLog.log(Log.ERROR, TAG, "ERROR on delete files.$e")
        }
    }

}
