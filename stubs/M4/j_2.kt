// Stand-in for a QMUI helper under the minified name the callers use (the maker's library, not served; this root e2/N0/M4 is not com.qmuiteam): written from the project's callers.
package M4

import android.content.Context

/** QMUIDisplayHelper: c = dp2px. */
object j_2 {
    @JvmStatic
    fun c(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
