/*
 * Base layout for reader setting panels that reacts to theme changes. It draws its top divider
 * according to the action delegate set through setActionHandler, then fills its background with a
 * color taken from the theme. Subclasses can override needTopDividerLine to change when the
 * divider is visible.
 */
package com.tencent.calvaza.reader.container.settingtable

import android.content.Context
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.reader.theme.ThemeViewInf

import kotlin.jvm.JvmName

import org.jetbrains.anko.dip

open class BaseSettingTable constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : QMUIConstraintLayout(context, attrs, defStyleAttr), ThemeViewInf {

    protected var mActionHandler: PageViewActionDelegate? = null

    @get:JvmName(name = "getThemeViewId1")
    private val themeViewId: Int
        get() = com.tencent.calvaza.qr.R.id.reader_empty_theme

    /**
     * True only when a delegate is set and it reports that review and share are not supported;
     * with no delegate the answer is false.
     */
    protected open fun needTopDividerLine(): Boolean {
        return if (mActionHandler != null) !mActionHandler!!.isSupportedReviewAndShare() else false
    }

    open fun setActionHandler(actionHandler: PageViewActionDelegate?) {
        this.mActionHandler = actionHandler
    }

    override fun interceptTheme(themeResId: Int): Int {
        return themeResId
    }

    /**
     * The divider is changed only after setActionHandler has given a non-null delegate; otherwise
     * only the background is updated.
     */
    override fun updateTheme(themeResId: Int) {
        if (mActionHandler != null) {
            val dividerColor = ContextCompat.getColor(context, R.color.divider)
            if (needTopDividerLine()) {
                // A 1 dip divider is shown, while the branch below passes a thickness of 0, which
                // draws no visible line.
                onlyShowTopDivider(0, 0, context.dip(1), dividerColor)
            } else {
                onlyShowTopDivider(0, 0, 0, dividerColor)
            }
        }
        // Keeping the padding matters because setting a background can reset the view's padding.
        QMUIViewHelper.setBackgroundColorKeepPadding(this, ThemeManager.getInstance().getColorInTheme(themeResId, 31))
    }
}
