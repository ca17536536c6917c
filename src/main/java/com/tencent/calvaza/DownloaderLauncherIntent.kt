/*
 * Builds an explicit Intent aimed at LauncherActivity from the given Context.
 */
package com.tencent.calvaza

import android.content.Context
import android.content.Intent

object DownloaderLauncherIntent : (Context) -> Intent {
    override fun invoke(context: Context) = Intent(context, LauncherActivity::class.java)
}
