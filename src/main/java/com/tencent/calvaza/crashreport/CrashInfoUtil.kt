/*
 * Saves small objects as fastjson JSON files in the app cache directory and reads them back. The
 * Rx wrappers defer the file work until subscription. checkNeedRevert reads the CrashInfo file and
 * writes crashCount back as zero once a day has passed since crashTime.
 */
package com.tencent.calvaza.crashreport

import com.alibaba.fastjson.JSON
import com.tencent.calvaza.modulecontext.ModuleContext
import java.io.File
import moai.io.Files
import okio.Buffer
import rx.Observable

object CrashInfoUtil {

    const val defaultName = "CrashInfo"

    @JvmStatic
    fun checkNeedRevert(): Observable<Unit> {
        return getInfoAsync(defaultName, CrashInfo::class.java).map {
            // If no CrashInfo could be read, nothing is written and the stream still emits Unit.
            it?.let {
                // 1000*60*60*24 = 86,400,000 ms, one day; a crash 25 hours ago resets the count,
                // while one 23 hours ago leaves it unchanged.
                if (System.currentTimeMillis() - it.crashTime >= 1000 * 60 * 60 * 24L) {
                    it.crashCount = 0
                    setInfo(defaultName, it)
                }
            }
            Unit
        }
    }


    /**
     * This returns null when readFile gives null or when any exception occurs while reading or
     * parsing.
     */
    fun <T> getInfo(fileName: String, clazz: Class<T>): T? {
        val path = ModuleContext.app.context.cacheDir.absolutePath + File.separator + fileName
        try {
            val bytes = Files.readFile(path)
            if (bytes != null) {
                return JSON.parseObject(bytes, clazz)
            }
        } catch (ignore: Exception) {
        }
        return null
    }

    fun <T> getInfoAsync(fileName: String, clazz: Class<T>): Observable<T?> {
        return Observable.fromCallable {
            getInfo(fileName, clazz)
        }
    }


    /**
     * This returns true after writing the JSON bytes, or false if any exception occurs instead of
     * throwing.
     */
    fun setInfo(fileName: String, obj: Any): Boolean {
        val path = ModuleContext.app.context.cacheDir.absolutePath + File.separator + fileName
        return try {
            val file = File(path)
            if (!file.exists()) {
                file.createNewFile()
            }
            val buffer = Buffer()
            buffer.write(JSON.toJSONBytes(obj))
            Files.writeFile(path, buffer, false)
            true
        } catch (e: Exception) {
            false
        }
    }

    fun setInfoAsync(fileName: String, obj: Any): Observable<Boolean> {
        return Observable.fromCallable {
            setInfo(fileName, obj)
        }
    }
}
