/*
 * Default shelf behaviour for screens that implement isBookInMyShelf, onUpdateStateOfShelf and the
 * binding from ObservableBindAction. alertOnAddToShelf shows either a one-time explanatory dialog
 * or a toast, unless the account's addToShelfSecret setting is on. updateIsInShelf asks
 * ShelfService whether the book is on the shelf. It stores the answer and calls
 * onUpdateStateOfShelf only when the state changes. If the book is not on the shelf, it syncs the
 * shelf and asks again. If it is, it records the book's read time in the background.
 */
package com.tencent.calvaza.ui.kotlin

import android.content.Context

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.account.model.AccountSettingManager
import com.tencent.calvaza.bookshelf.model.ShelfService
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.prefs.DevicePrefs
import com.tencent.calvaza.prefs.Preferences
import com.tencent.calvaza.ui.OnDialogDismissAction
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.util.action.ObservableBindAction
import com.tencent.calvaza.scheduler.simpleSubscribe

import moai.fragment.base.LifeDetection

import rx.Observable
import rx.functions.Func1

interface AddToShelfPresenter : OnDialogDismissAction, ObservableBindAction {

	fun alertOnAddToShelf(context: Context) {
		val preference = Preferences.of(DevicePrefs::class.java) as DevicePrefs
		// Once the flag is set, every later add only shows the "added" toast.
		if (preference.isAddShelfAlerted) {
			Toasts.l(R.string.book_detail_btn_addtoshelf_added)
			return
		}
		// This returns before the flag is set, so the dialog can still appear later if
		// addToShelfSecret is turned off.
		if (AccountSettingManager.getInstance().addToShelfSecret) {
			return
		}
		val preference1 = Preferences.of(DevicePrefs::class.java) as DevicePrefs
		// The flag is saved before the dialog appears, so the dialog shows at most once even if it
		// is closed without pressing the button.
		preference1.setAddShelfAlerted(true)
		QMUIDialog.f(context).setTitle(R.string.book_detail_first_add_shelf_alert_title).dU(R.string.book_detail_first_add_shelf_alert).addAction(R.string.i_know, 
				QMUIDialogAction.a_2 { dialog, _ ->
					dialog.dismiss()
					// Only the button path calls onDialogDismiss.
					onDialogDismiss()
				}).show()
	}

	var isBookInMyShelf: Boolean

	fun onUpdateStateOfShelf(animate: Boolean)

	fun updateIsInShelf(bookId: String, leftDetection: LifeDetection) {
		val shelfService = WRKotlinService.of(ShelfService::class.java)
		val binder = shelfService.isBookInMyShelfAsync(bookId)
		bindObservable(binder, { isInShelf ->
			if (isBookInMyShelf xor isInShelf) {
				isBookInMyShelf = isInShelf
				onUpdateStateOfShelf(false)
			}
			if (!isInShelf) {
				// This covers a stale local shelf. If the sync returns false, the stream is empty
				// and nothing is updated. If it returns true, the shelf is checked again.
				bindObservable(shelfService.syncMyShelf(AccountManager.getInstance().currentLoginAccountVid).flatMap(
						Func1 { result ->
							if (result) shelfService.isBookInMyShelfAsync(bookId)
							else Observable.empty<Boolean>()
						}
				), { result ->
					if (result xor isBookInMyShelf) {
						isBookInMyShelf = result
						onUpdateStateOfShelf(false)
					}
				})
			}
			if (isInShelf) {
				// The result is not used by this screen; simpleSubscribe only starts the call on
				// the background scheduler.
				val updateBinder = WRKotlinService.of(ShelfService::class.java).updateShelfBookReadTime(bookId, false).subscribeOn(WRSchedulers.background())
				updateBinder.simpleSubscribe()
			}

		})
	}

	override fun onDialogDismiss() {
		super<OnDialogDismissAction>.onDialogDismiss()
	}

	companion object {
		val TAG: String = "AddToShelfPresenter"
	}
}
