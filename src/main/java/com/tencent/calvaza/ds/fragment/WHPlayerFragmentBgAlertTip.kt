/*
 * Shows a one-off toast telling the user to allow audio and network to keep running while the
 * screen is locked. It runs only when ModuleContext.isEinkLauncher() is false and neither
 * playFromCurrentContainer nor alertTipsContainer is visible. A stored playInBgTip flag makes
 * later calls return early.
 */
package com.tencent.calvaza.ds.fragment

import android.view.View
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.kvDomain.generate.KVTtsDialogShowTime
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.util.isSmallDevice

/**
 * 《WHPlayerFragment》 后台提醒
 */
internal fun WHPlayerFragment.showBgAlertTipIfNeeded() {

	// Any Throwable is swallowed, so a failure can leave the tip unshown or the flag unsaved.
	try {
		if (ModuleContext.isEinkLauncher().not() && playFromCurrentContainer.visibility != View.VISIBLE && alertTipsContainer.visibility != View.VISIBLE) {
			val kvTtsDialogShowTime = KVTtsDialogShowTime()
			if (kvTtsDialogShowTime.playInBgTip) {
				return
			}
			// Set before the toast so WHPlayerFragmentImp stops forwarding offline toasts.
			forceShowPlayTip = true
			val context = WRApplicationContext.sharedContext()
			// Small devices get the same text split over two lines.
			if (isSmallDevice(context)) {
				ttsOfflineToast("锁屏后音频可能被中断\n请在系统设置中允许音频和网络锁屏运行", true)
			} else {
				ttsOfflineToast("锁屏后音频可能被中断，请在系统设置中允许音频和网络锁屏运行", true)
			}
			// Saved only after the toast, so a throw before this point lets a later call try
			// again.
			kvTtsDialogShowTime.playInBgTip = true
			kvTtsDialogShowTime.update()
		}
	} catch (ignored: Throwable) { }
}
