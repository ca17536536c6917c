/*
 * Sets up the feature framework. init gives Features a SharedPreferences-backed storage and two
 * factories, a default one followed by a system-setting one. A read never throws: on failure it
 * deletes the key and returns the caller's default, so a value stored under the wrong type resets
 * itself. Writes use apply, so they are committed asynchronously.
 */
package com.tencent.calvaza.feature

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.util.WRLog
import kotlin.jvm.JvmStatic
import moai.feature.FeatureStorage
import moai.feature.Features
import moai.feature.FeaturesFactory
import moai.feature.FeaturesFactoryImpl
import moai.feature.FeaturesFactoryList
import moai.feature.SystemSettingFeaturesFactoryImpl

object FeatureManager {
    private const val TAG = "FeatureManager"
    @JvmStatic
    fun init() {
        val factoryList = FeaturesFactoryList(mutableListOf<FeaturesFactory>(FeaturesFactoryImpl(), SystemSettingFeaturesFactoryImpl()))
        Features.init(SPStorage(), factoryList)
    }

    private class SPStorage : FeatureStorage {
        /**
         * Fetched on every call rather than cached; every key lives in the private "bonus"
         * preferences file.
         */
        private fun storage(): SharedPreferences {
            return WRApplicationContext.sharedContext().getSharedPreferences("bonus", Context.MODE_PRIVATE)
        }

        override fun isDebug(): Boolean {
            return false
        }

        /**
         * Logged at ERROR level because it runs only after reading the key threw.
         */
        private fun clearKey(key: String) {
            storage().edit().remove(key).apply()
            WRLog.log(Log.ERROR, TAG, "clear key:$key")
        }

        /**
         * Example: if key holds a String, getBoolean throws ClassCastException, the key is removed
         * and defaultValue is returned, and later reads return the default without throwing.
         */
        override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
            return try {
                storage().getBoolean(key, defaultValue)
            } catch (e: Throwable) {
                clearKey(key)
                defaultValue
            }
        }

        override fun getInt(key: String, defaultValue: Int): Int {
            return try {
                storage().getInt(key, defaultValue)
            } catch (e: Throwable) {
                clearKey(key)
                defaultValue
            }
        }

        /**
         * A stored null maps to defaultValue, so the non-null return type holds.
         */
        override fun getString(key: String, defaultValue: String): String {
            return try {
                storage().getString(key, defaultValue) ?: defaultValue
            } catch (e: Throwable) {
                clearKey(key)
                defaultValue
            }
        }

        override fun putBoolean(key: String, value: Boolean) {
            storage().edit().putBoolean(key, value).apply()
        }

        override fun putInt(key: String, value: Int) {
            storage().edit().putInt(key, value).apply()
        }

        override fun putString(key: String, value: String) {
            storage().edit().putString(key, value).apply()
        }
    }
}
