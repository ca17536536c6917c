/*
 * Finds `<highlight attrs>text</highlight>` markup in chat text and either strips it, detects it,
 * or turns it into clickable spans. All three public methods share one compiled pattern, where
 * group 1 is the raw attribute text and group 2 is the inner text. Any exception is logged and the
 * input is returned unchanged.
 */
package com.tencent.calvaza.chat.util

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.span.QMUITouchableSpan
import com.tencent.weread.qr.R
import com.tencent.calvaza.util.WRLog
import java.util.regex.Pattern

class ChatUtil {
    companion object {
        const val HIGHLIGHT_TEXT = "</highlight>"
        private const val TAG = "ChatUtil"
        private const val SCHEME_TAG = "scheme"
        /**
         * Lazy groups keep adjacent tags apart, and group 2 needs at least one character. For
         * example, `<highlight scheme="x">hi</highlight>` gives group 1 ` scheme="x"` and group 2
         * `hi`.
         */
        private val highLightPattern = Pattern.compile("<highlight(.*?)>(.+?)${HIGHLIGHT_TEXT}")
        /**
         * Matches `key="value"` pairs one after another. The space left before the next key is
         * removed by trim, so `a="1" b="2"` yields a→1 and b→2.
         */
        private val paramPattern = Pattern.compile("(.+?)=\"(.+?)\"")

        private fun parseHighLight(params: String?): Map<String, String> {
            if (params.isNullOrBlank()) {
                return mapOf()
            }
            val map = HashMap<String, String>()
            val matcher = paramPattern.matcher(params.trim())
            while (matcher.find()) {
                val key = matcher.group(1)?.trim() ?: ""
                val value = matcher.group(2)?.trim() ?: ""
                // Blank pairs are dropped, and a repeated key keeps its last value.
                if (key.isNullOrBlank() || value.isNullOrBlank()) {
                    continue
                }
                map[key] = value
            }
            return map
        }

        fun filterHighLight(chatText: String): String {
            try {
                val buffer = StringBuffer()
                val matcher = highLightPattern.matcher(chatText)
                while (matcher.find()) {
                    // The `$2` group reference copies the inner text literally, dropping the tags
                    // around it.
                    matcher.appendReplacement(buffer, "$2")
                }
                matcher.appendTail(buffer)
                return buffer.toString()
            } catch (e: Exception) {
                WRLog.log(Log.INFO, TAG, "filterHighLight failed", e)
                return chatText
            }
        }

        fun replaceWhenHighLight(chatText: String, replaceText: String): String {
            try {
                val matcher = highLightPattern.matcher(chatText)
                // One match is enough to replace the whole message.
                if (matcher.find()) {
                    return replaceText
                }
                return chatText
            } catch (e: Exception) {
                WRLog.log(Log.INFO, TAG, "filterHighLight failed", e)
                return chatText
            }
        }

        fun highLightText(context: Context,
                          chatText: String,
                          action: ((url: String?) -> Unit)? = null): SpannableString {
            try {
                val buffer = StringBuffer()
                val matcher = highLightPattern.matcher(chatText)
                val list = mutableListOf<Triple<Int, Int, QMUITouchableSpan>>()
                while (matcher.find()) {
                    val map = parseHighLight(matcher.group(1))
                    val group = matcher.group(2) ?: continue
                    val normalColor = ContextCompat.getColor(context, R.color.config_color_blue)
                    val pressedColor = ContextCompat.getColor(context, R.color.config_color_reader_white_04)
                    matcher.appendReplacement(buffer, "$2")
                    // Right after appendReplacement the buffer ends with the inner text, so its
                    // start is the length minus the text length. For example, "ab" plus "hi" gives
                    // length 4, so the span runs from 2 to 4.
                    val span = buffer.length - group.length
                    list.add(Triple(span,
                            buffer.length,
                            object : QMUITouchableSpan(normalColor,
                                    pressedColor,
                                    0,
                                    0) {
                                override fun onSpanClick(widget: View?) {
                                    action?.invoke(map[SCHEME_TAG])
                                }
                            }))
                }
                matcher.appendTail(buffer)
                // Spans are applied only after appendTail, because their offsets refer to the
                // final buffer text.
                val spannableString = SpannableString(buffer.toString())
                list.forEach {
                    spannableString.setSpan(it.third, it.first, it.second, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                return spannableString
            } catch (e: Exception) {
                WRLog.log(Log.INFO, TAG, "highLightText failed", e)
                // On failure the raw text comes back with its tags still in it and no spans.
                return SpannableString(chatText)
            }

        }
    }



}
