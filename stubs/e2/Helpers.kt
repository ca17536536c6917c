// Stand-in for a QMUI helper under the minified name the callers use (the maker's library, not served; this root e2/N0/M4 is not com.qmuiteam): written from the project's callers.
package e2

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUISpanHelper
import java.math.BigDecimal

/** QMUIDisplayHelper: a = dp2px, g = screen height. */
object f_2 {
    @JvmStatic
    fun a(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun g(context: Context): Int = context.resources.displayMetrics.heightPixels
}

/** QMUIResHelper/QMUIDrawableHelper: c = getDrawable, d = tint a drawable. */
object g_2 {
    @JvmStatic
    fun c(context: Context, resId: Int): Drawable? =
        try {
            ContextCompat.getDrawable(context, resId)
        } catch (e: Exception) {
            null
        }

    @JvmStatic
    fun d(drawable: Drawable?, color: Int) {
        drawable?.setTint(color)
    }
}

/** Number text: the value with trailing zeros (and a bare point) dropped, e.g. 12.50 gives "12.5". */
object j_2 {
    @JvmStatic
    fun f(value: Double): String = BigDecimal.valueOf(value).stripTrailingZeros().toPlainString()

    @JvmStatic
    fun f(value: Float): String = f(value.toString().toDouble())

    @JvmStatic
    fun f(value: Int): String = value.toString()

    @JvmStatic
    fun f(value: Long): String = value.toString()
}

/** QMUISpanHelper: a = text with an icon on one side. */
object m_2 {
    @JvmStatic
    fun a(left: Boolean, iconPadding: Int, text: CharSequence?, icon: Drawable?): CharSequence =
        QMUISpanHelper.generateSideIconText(left, iconPadding, text, icon)
}

/** QMUIViewHelper: p = set padding top, m = set padding bottom (other paddings kept). */
object s_2 {
    @JvmStatic
    fun p(view: View, top: Int) = view.setPadding(view.paddingLeft, top, view.paddingRight, view.paddingBottom)

    @JvmStatic
    fun m(view: View, bottom: Int) = view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bottom)
}
