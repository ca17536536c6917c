/*
 * Draws a highlighted text range in one of three styles and supplies each style's selection-menu
 * icon, with every enum constant overriding both draw and getIconDrawable. Callers pass the line's
 * bounding rect, a context, the range's first character index and the text size. The index seeds a
 * deterministic pick, so a given range looks the same on every redraw. The background and
 * handwrite constants cache their drawables on the enum singleton, so whatever the first draw
 * loads is reused by all later draws whatever context they pass. The companion maps persisted
 * style ids back to constants and falls back to the straight line.
 */
package com.tencent.calvaza.reader.plugin.underline

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.SparseArray
import androidx.annotation.IntDef
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.layout.PaintManager
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.ui.base.Drawables
import org.jetbrains.anko.dip

/**
 * styleId, not ordinal, is the key to persist: constants are declared Bg, Straight, HandWrite, so
 * ordinal and styleId differ for the first two.
 */
enum class UnderlineStyle(val styleId: Int) {
    StyleBg(1) {
        private val drawables = intArrayOf(
                R.drawable.reader_underline_bg0,
                R.drawable.reader_underline_bg1,
                R.drawable.reader_underline_bg2
        )
        // Keyed by bgIndex, filled lazily and never cleared; shared by every draw of this style.
        private var cacheDrawable: SparseArray<Drawable> = SparseArray(drawables.size)

        override fun draw(canvas: Canvas, rect: Rect, context: Context, firstCharIndex: Int, textSize: Float) {
            // For example firstCharIndex 7 with three drawables gives 7 % 3 = 1, so
            // reader_underline_bg1 is used.
            val bgIndex = fakeRandom(firstCharIndex, drawables.size)
            val drawable = if (cacheDrawable[bgIndex] != null) {
                cacheDrawable[bgIndex]
            } else {
                Drawables.getDrawable(context, drawables[bgIndex]).also {
                    cacheDrawable.put(bgIndex, it)
                }
            }
            // A null load is not put in the cache, so it is tried again on the next draw.
            if (drawable == null) {
                return
            }
            // Reads the current global theme rather than a parameter; alpha is set on every draw
            // because the cached drawable is shared across draws.
            val alpha = when (ThemeManager.getInstance().currentThemeResId) {
                R.xml.reader_black -> 0.1F
                R.xml.reader_green -> 0.6F
                else -> 1.0F
            }
            // With textSize 36, top moves down 4, bottom down 6 and left out by 3.6, so a left of
            // 100 becomes 96 after toInt.
            val top = (rect.top + textSize / 9).toInt()
            val bottom = (rect.bottom + textSize / 6).toInt()
            val left = (rect.left - textSize / 10).toInt()
            drawable.setBounds(left, top, rect.right, bottom)
            // 0.1 gives 25 and 0.6 gives 153.
            drawable.alpha = (255 * alpha).toInt()
            drawable.draw(canvas)
        }

        override fun getIconDrawable(context: Context, @StyleRes theme: Int): StateListDrawable {
            return StateListDrawable().apply {
                val isThemeBlack = (theme == R.xml.reader_black)
                // The selected state is added before the empty state set, which matches anything
                // and so serves as the fallback.
                addState(intArrayOf(android.R.attr.state_selected), QMUIDrawableHelper.getVectorDrawable(
                        context,
                        if (isThemeBlack) R.drawable.icon_reader_selection_menu_bg_selected_black else R.drawable.icon_reader_selection_menu_bg_selected
                ))
                addState(intArrayOf(), QMUIDrawableHelper.getVectorDrawable(
                        context,
                        if (isThemeBlack) R.drawable.icon_reader_selection_menu_bg_black else R.drawable.icon_reader_selection_menu_bg
                ))
            }
        }

    },
    StyleStraight(0) {

        override fun draw(canvas: Canvas, rect: Rect, context: Context, firstCharIndex: Int, textSize: Float) {
            // The line sits 1dp below rect.bottom and uses the shared underlinePaint.
            val offsetY = rect.bottom + context.dip(1f).toFloat()
            canvas.drawLine(rect.left.toFloat(), offsetY, rect.right.toFloat(), offsetY, PaintManager.underlinePaint)
        }

        override fun getIconDrawable(context: Context, @StyleRes theme: Int): StateListDrawable {
            return StateListDrawable().apply {
                val isThemeBlack = (theme == R.xml.reader_black)
                val drawable = QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_reader_selection_menu_stright)
                // Only the black theme is tinted; other themes keep the vector's own colors.
                if (isThemeBlack) {
                    QMUIDrawableHelper.setDrawableTintColor(drawable, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_01))
                }
                addState(intArrayOf(), drawable)
            }
        }

    },
    StyleHandWrite(2) {

        private var cacheDrawable: Drawable? = null
        // Reused on each draw so no Rect is allocated per call.
        private var cacheClipRect: Rect? = null

        override fun draw(canvas: Canvas, rect: Rect, context: Context, firstCharIndex: Int, textSize: Float) {
            val drawable = cacheDrawable ?: QMUIDrawableHelper
                    .getVectorDrawable(context, R.drawable.reader_underline_style_handwrite)
                    .also { cacheDrawable = it } ?: return

            val isThemeBlack = ThemeManager.getInstance().currentThemeResId == R.xml.reader_black
            val alpha = if (isThemeBlack) 0.3F else 1F
            drawable.alpha = (255 * alpha).toInt()
            // Shifts the stroke's start left by less than half its width, so different ranges show
            // different parts of the stroke; the clip below hides whatever lands left of
            // rect.left.
            val padding = fakeRandom(firstCharIndex, drawable.intrinsicWidth / 2)
            val dx: Int
            val dy: Int
            dx = rect.left - padding
            dy = rect.bottom - QMUIDisplayHelper.dp2px(context, 1)
            drawable.setBounds(dx, dy, dx + drawable.intrinsicWidth, dy + drawable.intrinsicHeight)
            canvas.save()
            val clipRect = cacheClipRect ?: Rect(0, 0, 0, 0).also { cacheClipRect = it }
            // The clip spans the rect horizontally and the drawable's height vertically; save and
            // restore keep it from affecting later drawing on the canvas.
            clipRect.set(rect.left, dy, rect.right, dy + drawable.intrinsicHeight)
            canvas.clipRect(clipRect)
            drawable.draw(canvas)
            canvas.restore()
            // 一段手写线不够长时，从其末端继续绘制剩余部分
            if (dx + drawable.intrinsicWidth < rect.right) {
                // This writes into the caller's rect, so rect.left may have moved after return.
                // Padding is the same on each pass because firstCharIndex is unchanged, so each
                // pass advances by intrinsicWidth minus padding: width 200, padding 30 and rect
                // 0..400 draw at dx -30, 140 and 310, then stop.
                rect.left = dx + drawable.intrinsicWidth
                draw(canvas, rect, context, firstCharIndex, textSize)
            }
        }

        override fun getIconDrawable(context: Context, @StyleRes theme: Int): StateListDrawable {
            return StateListDrawable().apply {
                val isThemeBlack = (theme == R.xml.reader_black)
                val drawable = QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_reader_selection_menu_handwrite)
                if (isThemeBlack) {
                    QMUIDrawableHelper.setDrawableTintColor(drawable, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_black_01))
                }
                addState(intArrayOf(), drawable)
            }
        }

    };

    /** Marks an Int holding a persisted styleId (0 straight, 1 background, 2 handwrite). */
    @IntDef(0, 1, 2)
    @Retention(AnnotationRetention.SOURCE)
    annotation class Style

    abstract fun draw(canvas: Canvas, rect: Rect, context: Context, firstCharIndex: Int, textSize: Float)

    abstract fun getIconDrawable(context: Context, @StyleRes theme: Int): StateListDrawable

    companion object {

        fun defaultStyle(): UnderlineStyle {
            return StyleStraight
        }

        /**
         * An id not matching any constant maps to StyleStraight instead of failing.
         */
        fun fromStyle(styleId: Int): UnderlineStyle = values().find { it.styleId == styleId } ?: defaultStyle()

        // 由 factor 确定性地得到 [0, max) 内的值
        private fun fakeRandom(factor: Int, max: Int) = (factor % max / max.toFloat() * max).toInt()

        fun lastStyle(): UnderlineStyle {
            // Uses the default style saved in the account settings.
            return fromStyle(AccountSettingManager.getInstance().underlineDefaultStyle)
        }

    }

}
