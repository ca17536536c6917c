/*
 * Provides the fragment's CalvazaFragmentInjectImpl, which turns off drag-back and filters offline
 * toasts.
 */
package com.tencent.calvaza.ds.fragment

import com.tencent.calvaza.CalvazaFragmentInjectImpl

/**
 * 《WHPlayerFragment》 框架
 */
internal class WHPlayerFragmentImp(private val fragment: WHPlayerFragment)
	: Function0<CalvazaFragmentInjectImpl> {

	override fun invoke(): CalvazaFragmentInjectImpl {

		return object : CalvazaFragmentInjectImpl() {
			// The player page is not slid back.
			override fun canDragBack(superCanDragBack: () -> Boolean): Boolean = false


			// 强制显示后台播放提示时，不再转发离线提示
			override fun ttsOfflineToast(content: String, show: Boolean) {
				// Once forceShowPlayTip is set, offline toasts are no longer forwarded.
				if (!fragment.forceShowPlayTip) {
					fragment.ttsOfflineToast(content, show)
				}
				// Runs whatever forceShowPlayTip holds: a hide request always leads to
				// checkShowBgAlertTip.
				if (!show) {
					fragment.checkShowBgAlertTip()
				}
			}
		}
	}
}
