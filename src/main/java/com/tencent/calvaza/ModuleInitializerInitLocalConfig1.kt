/*
 * A no-argument function whose result is the MultiProcessPrefs.PREF_NAME string.
 */
package com.tencent.calvaza

import com.tencent.calvaza.preferences.MultiProcessPrefs

internal object ModuleInitializerInitLocalConfig1 : () -> String {
    override fun invoke(): String {
        return MultiProcessPrefs.PREF_NAME
    }
}
