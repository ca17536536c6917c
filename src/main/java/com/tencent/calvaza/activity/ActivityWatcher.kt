package com.tencent.calvaza.activity

import moai.core.watcher.Watchers

/**
 * Told the result of looking up an activity page for a key found on the clipboard
 * (ActivityService.getActivityUrl).
 */
interface ActivityWatcher : Watchers.Watcher {

    /**
     * An activity page was found: url always starts with "http://" or "https://"; showDialog is
     * true when the key asked for a dialog before the page opens.
     */
    fun onNewActivity(url: String, showDialog: Boolean)

    /**
     * The lookup failed or answered no url for cdkey.
     */
    fun onGetActivityUrlError(cdkey: String?, showDialog: Boolean)
}
