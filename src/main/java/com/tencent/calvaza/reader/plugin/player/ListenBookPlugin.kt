/*
 * Adds a "listen from here" item to the reader's text-selection toolbar that starts text-to-speech
 * playback at the selected position. Each time the toolbar is shown, onShowInToolbar records the
 * selection type in lastType and hides the item for bitmap selections. When the item is tapped,
 * the selection is cleared and a coroutine checks membership for uploaded books, starts TTS, and
 * then opens the player screen. lastType is the only state shared between the two calls, so a
 * click reads whatever type the most recent toolbar display stored.
 */
package com.tencent.calvaza.reader.plugin.player

import android.app.Activity
import android.content.Intent
import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.domain.notFreePayingMemberCardValid
import com.tencent.calvaza.audio.WRAudioUtils
import com.tencent.calvaza.book.isUpload
import com.tencent.calvaza.buscollect.WRBusCollect
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.book.ReadBookService
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.feature.FeatureUploadTtsNeedMember
import com.tencent.calvaza.reader.container.OnPluginOperator
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.container.popwindow.WeTeXToolbar
import com.tencent.calvaza.reader.container.touch.selection.SelectionType
import com.tencent.calvaza.reader.plugin.ToolBarPlugin
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.tts.TTSSetting
import com.tencent.calvaza.util.WRLog
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moai.feature.Features

@StabilityInferred(parameters = 0)
abstract class ListenBookPlugin : ToolBarPlugin {
    companion object {
        private const val TAG = "ListenBookPlugin"
    }

    /**
     * Written by onShowInToolbar and read on click; only TRANSLATE changes behaviour, making
     * playback use the translation.
     */
    var lastType: SelectionType? = null

    /**
     * Lets guests see and use the item without logging in.
     */
    override fun isAvailableWhenGuest(): Boolean {
        return true
    }

    override fun dismiss() {
        super.dismiss()
    }

    override fun isSticky(): Boolean {
        return false
    }

    override fun title(content: String): Int {
        return R.string.listen_from_here
    }

    override fun icon(): Int {
        return R.drawable.icon_floating_listen
    }

    /**
     * Reuses the title string resource as the item id, so the id passed to toggleItemViewHidden
     * matches this item's title resource.
     */
    override fun getId(): Int {
        return title("")
    }

    override fun onClickToolbarItem(
        operator: OnPluginOperator,
        pageView: PageView,
        start: Int,
        end: Int
    ) {
        val viewChapterUid = pageView.chapterUid
        val page = pageView.page
        WRLog.log(4, TAG, "onClickToolbarItem: " + start + " - " + end + " " + viewChapterUid + " " + page?.bookId + " " + page?.chapterUid + " " + lastType)
        if (page == null) {
            return
        }
        val selection = page.selection
        if (selection != null) {
            selection.clear()
        }
        // This text is only logged, and only its first 20 characters.
        val contentInChar =
            page.cursor.getContentInChar(page.chapterUid, start, end, true)
        WRBusCollect.logPerformance(
            "click_listen_book_plugin",
            0,
            0,
            "words=" + contentInChar.take(20)
        )
        // Book lookup, the feature check and playback run off the main thread; only the pay dialog
        // is switched to the main dispatcher.
        loginStatusScope.launch {
            val book = ReadBookService.getBook(page.bookId)
            // If the feature lookup throws, membership is assumed to be required, so uploaded
            // books still get the pay check.
            val needMember = try {
                Features.get<Boolean>(FeatureUploadTtsNeedMember::class.java)
            } catch (e: Exception) {
                true
            }
            // Uploaded books need a paying member card for TTS while the feature is on
            if (needMember && isUpload(book) &&
                !notFreePayingMemberCardValid(AccountManager.getInstance().memberCardSummary)
            ) {
                withContext(dispatcher.main) {
                    WRAudioUtils.showUploadTTSPayDialog()
                }
                return@launch
            }
            val shouldTranslate = lastType == SelectionType.TRANSLATE
            // A thrown error is logged, shown as a toast and treated as not played, so the player
            // screen is not opened.
            val played = try {
                WRAudioUtils.createTtsPlayAction(
                    page.bookId,
                    TTSSetting.getInstance().ttsVoice.model,
                    page.chapterUid,
                    posInChar = start - 20,
                    playTranslation = shouldTranslate
                )
            } catch (t: Throwable) {
                WRLog.log(5, TAG, "onClickToolbarItem: failed", t)
                Toasts.s("播放失败")
                false
            }
            WRLog.log(
                4,
                TAG,
                "createTtsPlayAction:" + played + " bookId:" + book?.bookId
            )
            // The player opens only after a successful start and only if there is a current
            // activity to launch it from; otherwise the tap ends silently.
            if (played) {
                val activity: Activity? =
                    WRApplicationContext.sharedInstance().currentActivity
                if (activity != null) {
                    val intentForWHPlayer: Intent =
                        CalvaZaFragmentActivity.createIntentForWHPlayer(
                            activity,
                            page.bookId
                        )
                    activity.startActivity(intentForWHPlayer)
                }
            }
        }
    }

    override fun onShowInToolbar(
        pageView: PageView,
        weTeXToolbar: WeTeXToolbar,
        type: SelectionType,
        start: Int,
        end: Int
    ) {
        // Stored before the bitmap check, so a bitmap selection also overwrites the type that a
        // later click would read.
        lastType = type
        // Bitmap selections have no text to read, so the item is hidden; any other type shows it
        // again.
        if (type == SelectionType.BITMAP) {
            weTeXToolbar.toggleItemViewHidden(getId(), true)
            return
        }
        weTeXToolbar.toggleItemViewHidden(getId(), false)
    }
}
