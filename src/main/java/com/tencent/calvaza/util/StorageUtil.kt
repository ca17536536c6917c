/*
 * Computes a pair of storage byte counts, total first and free second, from the volumes that
 * StorageManager reports. queryWithStorageManager reads the volume list by reflection and adds
 * File sizes for readable type 0 volumes. For type 1 volumes it uses getTotalSize figures on API
 * 26 and up, and File sizes otherwise. If nothing positive is summed, it falls back to the primary
 * external storage directory. The Context extension only passes its receiver on.
 */
package com.tencent.calvaza.util

import android.app.usage.StorageStatsManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import java.io.File
import java.io.IOException
import java.lang.reflect.Method
import java.util.UUID

/**
 * Turns the uuid string into a UUID, with null meaning StorageManager.UUID_DEFAULT, and asks
 * StorageStatsManager for that volume. It returns (total, total − free), so the second value is
 * used bytes. The four listed error types print and yield (-1, -1). An unparseable uuid makes
 * UUID.fromString throw IllegalArgumentException, which is not caught here and reaches the
 * caller's catch.
 */
@RequiresApi(api = Build.VERSION_CODES.O)
private fun getTotalSize(context: Context, uuid: String?): Pair<Long, Long> {
    return try {
        val storageUuid: UUID = uuid?.let {
            UUID.fromString(uuid)
        } ?: StorageManager.UUID_DEFAULT


        val storageStatsManager = ContextCompat.getSystemService(context, StorageStatsManager::class.java)

        // With no StorageStatsManager both values become -1, so the result is (-1, -1 − (-1)) =
        // (-1, 0).
        val totalSpace = storageStatsManager?.getTotalBytes(storageUuid) ?: -1L
        val usableSpace = storageStatsManager?.getFreeBytes(storageUuid) ?: -1L
        val usedSpace = totalSpace - usableSpace

        totalSpace to usedSpace
    } catch (e: NoSuchFieldError) {
        e.printStackTrace()
        -1L to -1L
    } catch (e: NoClassDefFoundError) {
        e.printStackTrace()
        -1L to -1L
    } catch (e: NullPointerException) {
        e.printStackTrace()
        -1L to -1L
    } catch (e: IOException) {
        e.printStackTrace()
        -1L to -1L
    }
}


/** The same query, called on the context (context.queryWithStorageManager(isForLauncher)). */
@JvmName("queryWithStorageManagerOf")
fun Context.queryWithStorageManager(isForLauncher: Boolean): Pair<Long, Long> =
    queryWithStorageManager(this, isForLauncher)

fun queryWithStorageManager(context: Context, isForLauncher: Boolean): Pair<Long, Long> {
    val totalDeviceSpaceMethod: Method
    // Running sums over all matching volumes; they stay 0 when no volume is readable or reflection
    // fails early.
    var totalSpace = 0L;
    var freeSpace = 0L
    val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
    try {
        // getVolumes is not public API, so the volumes are read by reflection
        totalDeviceSpaceMethod = StorageManager::class.java.getDeclaredMethod("getVolumes")
        // A null list makes the !! below throw NullPointerException, which the catch absorbs,
        // leaving the sums for the fallback at the end.
        val volumeObjects = totalDeviceSpaceMethod.invoke(storageManager) as List<Any>?
        for (obj in volumeObjects!!) {
            // The type field is read with getField, so it must be public on the volume class;
            // volumes of any type other than 0 or 1 add nothing.
            if (obj.javaClass.getField("type")[obj] == 0) {

                val internalSpaceAvailable = obj.javaClass.getDeclaredMethod("isMountedReadable")
                if (internalSpaceAvailable.invoke(obj) as Boolean) {
                    val dirFunc = obj.javaClass.getDeclaredMethod("getPath")
                    val file = dirFunc.invoke(obj) as File
                    totalSpace += file.totalSpace
                    freeSpace += file.usableSpace
                }
            } else if (obj.javaClass.getField("type")[obj] == 1) {
                var total = 0L
                var free = 0L
                // Below API 26 total stays 0, so the File sizes at the check below are used
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val uuidFunc = obj.javaClass.getDeclaredMethod("getFsUuid")
                    val space = getTotalSize(context, uuidFunc.invoke(obj) as String?)
                    total = space.first
                    free = space.second
                }

                val externalSpaceAvailable = obj.javaClass.getDeclaredMethod("isMountedReadable")

                if (externalSpaceAvailable.invoke(obj) as Boolean) {
                    val finFunc = obj.javaClass.getDeclaredMethod("getPath")
                    val file = finFunc.invoke(obj) as File
                    // Only an exact 0 switches to File sizes; the -1 from getTotalSize's error
                    // path is kept and added to the sums.
                    if (total == 0L) {
                        total = file.totalSpace
                        free = file.usableSpace
                    }
                    // With isForLauncher set, each type 1 volume's free value is replaced by the
                    // primary external directory's usable space.
                    if (isForLauncher) {
                        free = Environment.getExternalStorageDirectory().usableSpace
                    }
                    freeSpace += free
                    totalSpace += total
                }
            }
        }
    } catch (e: Exception) {
    }

    // Example: if getVolumes throws, both sums are still 0, so both values come from the external
    // storage directory.
    if (totalSpace <= 0) {
        totalSpace = Environment.getExternalStorageDirectory().totalSpace
        freeSpace = Environment.getExternalStorageDirectory().usableSpace
    }

    return totalSpace to freeSpace
}
