package com.tencent.calvaza.util

import android.content.Context
import android.content.SharedPreferences
import com.tencent.calvaza.WRApplicationContext

/**
 * Small counters and flags of the app kept in its own shared preferences file, each read and
 * written through its item: PreferenceStorage.notifyTurnPageCount.get() / .set(n).
 */
object PreferenceStorage {
    private const val FILE_NAME = "preference_storage"

    private val preferences: SharedPreferences by lazy {
        WRApplicationContext.sharedContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }

    /** An int kept under a key, with the value read when none was written. */
    class IntItem(private val key: String, private val defaultValue: Int) {
        fun get(): Int = preferences.getInt(key, defaultValue)

        fun set(value: Int) {
            preferences.edit().putInt(key, value).apply()
        }
    }

    /** How many times the article reader has shown the "swipe left to read" hint (shown at most 3 times). */
    @JvmField
    val notifyTurnPageCount = IntItem("notify_turn_page_count", 0)
}
