package com.tencent.calvaza.clipboardutil

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

/**
 * Puts text on the system clipboard: plain text, or text with its HTML form (so a rich paste keeps
 * the formatting). Every call answers whether the clip was set; with showToast the user is told it
 * was copied.
 */
object ClipBoardUtil {
    private const val LABEL = "text"
    private const val COPIED = "已复制"

    private fun manager(context: Context?): ClipboardManager? =
        context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager

    private fun put(context: Context?, clip: ClipData, showToast: Boolean): Boolean {
        val manager = manager(context) ?: return false
        return try {
            manager.setPrimaryClip(clip)
            if (showToast && context != null) {
                Toast.makeText(context, COPIED, Toast.LENGTH_SHORT).show()
            }
            true
        } catch (e: RuntimeException) {
            // The clipboard service refuses clips that are too large (TransactionTooLarge) or when
            // the app is in the background on newer systems.
            false
        }
    }

    @JvmStatic
    @JvmOverloads
    fun copyToClipboard(context: Context?, content: String?, showToast: Boolean = false): Boolean =
        put(context, ClipData.newPlainText(LABEL, content ?: ""), showToast)

    /** Copies the plain text together with its HTML form. */
    @JvmStatic
    @JvmOverloads
    fun copyToClipBoard(context: Context?, plainText: String?, htmlText: String?, showToast: Boolean = false): Boolean {
        val plain = plainText ?: ""
        val clip = if (htmlText.isNullOrEmpty()) ClipData.newPlainText(LABEL, plain)
        else ClipData.newHtmlText(LABEL, plain, htmlText)
        return put(context, clip, showToast)
    }

    /** Sets the clipboard to the text without telling the user. */
    @JvmStatic
    fun setContent(context: Context?, content: String?): Boolean = copyToClipboard(context, content, false)
}
