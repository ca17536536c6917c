/*
 * Handles taps on download notifications. A non-empty path extra means the download finished, and
 * the file is handed to another app to open. Otherwise any error message is logged, and the
 * activity from the getIntent hook is launched when that hook is set.
 */
package com.tencent.calvaza.downloader

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.tencent.calvaza.intentutil.IntentUtil
import com.tencent.calvaza.util.WRLog

class DownloadClickNotificationBroadcast : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        val path = intent?.getStringExtra("path")
        val url = intent?.getStringExtra("url")
        if (path != null && path.isNotEmpty()){
            IntentUtil.fileThirdOpen(context, path)
            WRLog.log(Log.DEBUG, "DownloadClick", "click open path:$path,url$url")
        }else{
            val msg = intent?.getStringExtra("msg")
            if (msg != null && msg.isNotEmpty()){
                WRLog.log(Log.DEBUG, "DownloadClick", "click fail:$url,msg:$msg")
            }

            val newIntent = getIntent?.invoke(context)
            newIntent?.apply {
                // A receiver's context is not an activity, so starting one from here needs
                // FLAG_ACTIVITY_NEW_TASK.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(this)
            }
        }
    }
    
    companion object {
        var getIntent: ((Context) -> Intent)? = null
    }
}
