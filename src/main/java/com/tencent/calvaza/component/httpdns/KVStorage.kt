package com.tencent.calvaza.component.httpdns

import android.content.SharedPreferences

/**
 * Where HttpDns keeps what must outlive the process (the BGP IP list and when it was fetched):
 * [reader] to read, [editor] to write. Without one in the builder, HttpDnsImpl keeps them in its
 * own SharedPreferences file.
 */
interface KVStorage {
    fun reader(): SharedPreferences
    fun editor(): SharedPreferences.Editor
}
