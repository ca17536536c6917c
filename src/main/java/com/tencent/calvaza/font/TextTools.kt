/*
 * Maps an integer style code to a Typeface and applies it to either a plain TextView or a
 * QMUIQQFaceView. Bold uses Typeface.DEFAULT_BOLD, and the custom fonts are looked up by font file
 * name through FontRepo.getTypefaceIfReady. Other codes get null. The TextStyle annotation marks
 * which codes callers may pass.
 */
package com.tencent.calvaza.font

import android.graphics.Typeface
import android.widget.TextView
import androidx.annotation.IntDef
import com.qmuiteam.qmui.qqface.QMUIQQFaceView

object TextTools {
    const val TEXT_STYLE_NONE = 0

    const val TEXT_STYLE_REGULAR = 1
    const val TEXT_STYLE_LIGHT = 2
    const val TEXT_STYLE_MEDIUM = 3
    const val TEXT_STYLE_BOLD = 4
    const val TEXT_STYLE_WECHAT_NUMBER = 5
    const val TEXT_STYLE_FANG_ZHENG_ZI_JI = 6
    const val TEXT_STYLE_SI_YUAN_SONG_TI = 7
    const val TEXT_STYLE_DIN_MEDIUM = 8

    @JvmStatic
    fun setTextStyle(@TextStyle textStyle: Int, textView: TextView) {
        // Light, medium and regular all pass null, so they look the same as NONE and as any
        // unknown code.
        when (textStyle) {
            TEXT_STYLE_LIGHT ->
                textView.setTypeface(null)
            TEXT_STYLE_MEDIUM ->
                textView.setTypeface(null)
            TEXT_STYLE_REGULAR ->
                textView.setTypeface(null)
            TEXT_STYLE_BOLD ->
                textView.setTypeface(Typeface.DEFAULT_BOLD)
            // Whatever FontRepo returns for the file name is applied as it is; this method adds no
            // fallback.
            TEXT_STYLE_WECHAT_NUMBER ->
                textView.setTypeface(FontRepo.getTypefaceIfReady("WeChatNumber-170206.ttf"))
            TEXT_STYLE_FANG_ZHENG_ZI_JI ->
                textView.setTypeface(FontRepo.getTypefaceIfReady("fang_zheng_zi_ji.ttf"))
            TEXT_STYLE_SI_YUAN_SONG_TI ->
                textView.setTypeface(FontRepo.getTypefaceIfReady("SourceHanSerifCN-Medium_FDK_motify_strip.otf"))
            TEXT_STYLE_DIN_MEDIUM ->
                textView.setTypeface(FontRepo.getTypefaceIfReady("CalvaZaLS-Medium.otf"))
            TEXT_STYLE_NONE ->
                textView.setTypeface(null)
            else ->
                textView.setTypeface(null)
        }
    }

    /**
     * Only bold, WeChat number and Si Yuan Song Ti choose a typeface here. Fang Zheng Zi Ji and
     * DIN medium stay null, unlike in the TextView overload. The chosen typeface is returned so
     * the caller can reuse it.
     */
    @JvmStatic
    fun setTextStyle(@TextStyle textStyle: Int, qqfaceView: QMUIQQFaceView): Typeface? {
        var typeface: Typeface? = null
        // There is no else branch, so an unknown code such as 42 keeps the null set above.
        when (textStyle) {
            TEXT_STYLE_LIGHT -> {
            }
            TEXT_STYLE_MEDIUM -> {
            }
            TEXT_STYLE_REGULAR -> {
            }
            TEXT_STYLE_BOLD ->
                typeface = Typeface.DEFAULT_BOLD
            TEXT_STYLE_WECHAT_NUMBER ->
                typeface = FontRepo.getTypefaceIfReady("WeChatNumber-170206.ttf")
            TEXT_STYLE_SI_YUAN_SONG_TI ->
                typeface = FontRepo.getTypefaceIfReady("SourceHanSerifCN-Medium_FDK_motify_strip.otf")
            TEXT_STYLE_FANG_ZHENG_ZI_JI -> Unit
            TEXT_STYLE_NONE -> {
            }
        }
        // This runs for every code, so a code without a font still calls setTypeface with null.
        qqfaceView.setTypeface(typeface)
        return typeface
    }

    /**
     * With SOURCE retention, lint checks this at compile time only. Java callers or computed ints
     * can still pass other values.
     */
    @IntDef(TEXT_STYLE_NONE, TEXT_STYLE_REGULAR, TEXT_STYLE_LIGHT, TEXT_STYLE_MEDIUM, TEXT_STYLE_BOLD, TEXT_STYLE_WECHAT_NUMBER, TEXT_STYLE_FANG_ZHENG_ZI_JI, TEXT_STYLE_SI_YUAN_SONG_TI, TEXT_STYLE_DIN_MEDIUM)
    @Retention(AnnotationRetention.SOURCE)
    annotation class TextStyle
}
