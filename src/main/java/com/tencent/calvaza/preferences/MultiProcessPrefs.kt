/*
 * Declares four preference entries in the multiProcess group. Every getter and setter is tagged
 * with the same key and Context.MODE_MULTI_PROCESS.
 */
package com.tencent.calvaza.preferences

import android.content.Context

@PrefGroup("multiProcess")
interface MultiProcessPrefs : Preference {

    /**
     * The getter and setter annotations repeat the same key and mode; keep them in step when
     * editing.
     */
    @set:PrefKey(value = "kickedout", prefMode = Context.MODE_MULTI_PROCESS)
    @get:PrefKey(value = "kickedout", prefMode = Context.MODE_MULTI_PROCESS)
    var isKickedOut : Boolean
    @set:PrefKey(value = "deviceid", prefMode = Context.MODE_MULTI_PROCESS)
    @get:PrefKey(value = "deviceid", prefMode = Context.MODE_MULTI_PROCESS)
    var deviceId: String

    @set:PrefKey(value = "installid", prefMode = Context.MODE_MULTI_PROCESS)
    @get:PrefKey(value = "installid", prefMode = Context.MODE_MULTI_PROCESS)
    var installId: String

    @set:PrefKey(value = "badge_number", prefMode = Context.MODE_MULTI_PROCESS)
    @get:PrefKey(value = "badge_number", prefMode = Context.MODE_MULTI_PROCESS)
    var badgeNumber: Int

    companion object {
        /**
         * A var, not a const, so the PrefGroup annotation cannot use it and repeats the string
         * literally.
         */
        var PREF_NAME = "multiProcess"
    }
}
