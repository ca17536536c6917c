// Stand-in for the theme helper the callers import from the package `util` (no served library holds it): resolves a theme attribute's colour.
package util

import android.content.Context
import com.qmuiteam.qmui.util.QMUIResHelper

/**
 * Theme lookups for views that follow the current skin: the colour an attribute of the context's
 * theme resolves to.
 */
object ThemeDrawableHelper {
    /** The colour that [attr] resolves to in [context]'s theme (0 when the theme has none). */
    @JvmStatic
    fun getThemeColor(context: Context, attr: Int): Int = QMUIResHelper.getAttrColor(context, attr)
}
