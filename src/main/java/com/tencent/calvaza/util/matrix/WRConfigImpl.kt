/*
 * Implements the interface a by ignoring every key and returning the caller's default for each of
 * the five value types, so each lookup yields its fallback.
 */
package com.tencent.calvaza.util.matrix

import d.g.e.a.a

class WRConfigImpl : a {
    override fun get(key: String?, defStr: String): String {
        return defStr
    }

    override fun get(key: String?, defInt: Int): Int {
        return defInt
    }

    override fun get(key: String?, defLong: Long): Long {
        return defLong
    }

    override fun get(key: String?, defBool: Boolean): Boolean {
        return defBool
    }

    override fun get(key: String?, defFloat: Float): Float {
        return defFloat
    }
}
