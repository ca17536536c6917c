// Stand-in for an Anko helper under the minified name the callers use (Anko is not served at this form): written from the project's callers, handing on to the Anko stand-in.
package D3

import android.content.Context
import android.view.View
import android.widget.TextView
import org.jetbrains.anko._RelativeLayout

/** Dimensions: c = dip, a = dimen (a dimension resource in px). */
object h_2 {
    @JvmStatic
    fun c(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density).toInt()

    @JvmStatic
    fun a(context: Context, dimenRes: Int): Int = context.resources.getDimensionPixelSize(dimenRes)
}

/** Property setters: a = backgroundColor, k = textColor, j = singleLine. */
object g_2 {
    @JvmStatic
    fun a(view: View, color: Int) = view.setBackgroundColor(color)

    @JvmStatic
    fun k(view: TextView, color: Int) = view.setTextColor(color)

    @JvmStatic
    fun j(view: TextView, singleLine: Boolean) = view.setSingleLine(singleLine)
}

/** View factories: e = TEXT_VIEW. */
object b_2 {
    private val TEXT_VIEW: (Context) -> TextView = { ctx -> TextView(ctx) }

    @JvmStatic
    fun e(): (Context) -> TextView = TEXT_VIEW
}

/** Layout factories: c = RELATIVE_LAYOUT. */
object c_2 {
    private val RELATIVE_LAYOUT: (Context) -> _RelativeLayout = { ctx -> _RelativeLayout(ctx) }

    @JvmStatic
    fun c(): (Context) -> _RelativeLayout = RELATIVE_LAYOUT
}

/** AnkoLogger. */
typealias f_2 = org.jetbrains.anko.AnkoLogger
