/*
 * Builds share-picture URLs for the current account and shares a rendered web page to the WeChat
 * timeline. The companion's builders fill an id, the logged-in vid and its access token into fixed
 * templates. shareToWXTimeline hosts a WebViewSharePicture in a ScrollView and waits for its init
 * callback. It then captures a bitmap and shares it under a time-stamped file name. A failed share
 * or OutOfMemoryError shows an error toast, and a ScrollView this method added is detached
 * afterwards.
 */
package com.tencent.calvaza.book.fragment

import android.content.Context
import android.view.ViewGroup
import android.widget.ScrollView

import com.tencent.calvaza.account.model.AccountManager
import com.tencent.calvaza.user.friend.view.WebViewSharePicture

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.BaseSharePictureDialog
import com.tencent.calvaza.util.Toasts

class ShareURLToImgHelper {
    companion object {
        private var SHARE_IMG_FILE_NAME = "share_image_timeline_%s.png"

        @JvmStatic
        fun urlWithRedPacket(packetId: String): String {
            // The %1s, %2s and %3s specifiers set a minimum width of 1 and are not positional, so
            // the arguments fill them in order. When no account is logged in, the token argument
            // is an empty string.
            return String.format(
                    SHARE_RED_PACKET_IMG_URL,
                    packetId,
                    AccountManager.getInstance().currentLoginAccountVid,
                    AccountManager.getInstance().currentLoginAccount?.accessToken ?: ""
            )
        }

        @JvmStatic
        fun urlWithWinWin(giftId: String): String {
            return String.format(
                    SHARE_WINWIN_IMG_URL,
                    giftId,
                    AccountManager.getInstance().currentLoginAccountVid,
                    AccountManager.getInstance().currentLoginAccount?.accessToken ?: ""
            )
        }

        private var SHARE_RED_PACKET_IMG_URL = "https://reading.example/wrpage/act/paypacket/detail/picture/%1s?vid=%2s&skey=%3s"
        private var SHARE_WINWIN_IMG_URL = "https://reading.example/wrpage/act/yhyyqds/gift/picture/%1s?vid=%2s&skey=%3s"
    }

    fun shareToWXTimeline(context: Context?, url: String, container: ViewGroup) {
        if (context == null) {
            return
        }
        // Wrap the container in a ScrollView unless it already is one; the wrapper is removed after sharing
        var removeScrollView = false
        // The ScrollView is added to the container at full width and height before
        // WebViewSharePicture receives it.
        val scrollView = if (container is ScrollView) {
            container
        } else {
            removeScrollView = true
            ScrollView(context).apply {
                container.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
        val webViewSharePicture = WebViewSharePicture(context, url, scrollView, intArrayOf(0, 0, 0, 0))

        webViewSharePicture.init { 
            try {
                val bitmap = webViewSharePicture.generateShareBitmap()
                var shareSuccessfully = false
                bitmap?.let {
                    // Uses whole seconds, so a clock of 5000 ms gives share_image_timeline_5.png.
                    val fileName = String.format(SHARE_IMG_FILE_NAME, System.currentTimeMillis() / 1000L)
                    shareSuccessfully = BaseSharePictureDialog.ShareItem.shareBitmapToWeChat(context, fileName, bitmap, false)
                }
                // A null bitmap leaves shareSuccessfully false, so it shows the same toast as a
                // share that failed.
                if (!shareSuccessfully) {
                    Toasts.s(R.string.reader_share_error)
                }
            } catch (e: OutOfMemoryError) {
                Toasts.s(R.string.reader_share_error)
            } finally {
                // Runs on every exit from the callback, including after an error. The parent check
                // skips a wrapper that is already detached.
                if (removeScrollView && scrollView.parent != null) {
                    (scrollView.parent as ViewGroup).removeView(scrollView)
                }
            }
        }
    }
}
