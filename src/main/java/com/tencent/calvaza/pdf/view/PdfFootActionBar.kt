/*
 * A bottom toolbar for the PDF reader, built entirely in code when it is created. From left to
 * right it holds a back button, a thin vertical divider, and chapter and progress buttons that
 * share the remaining width. Its height is forced to the bottom-bar dimension plus bottom padding.
 * The buttons list drives enabling, click handling and selection for all three buttons, and the
 * back button stays enabled whatever state is requested.
 */
package com.tencent.calvaza.pdf.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.tencent.qbar.R
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.ui.ToolBarButton
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.util.isSmallDevice
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.matchParent

class PdfFootActionBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : _QMUILinearLayout(context, attrs, defStyle) {
    private val mBackButton: ToolBarButton
    private val mChapterView: ToolBarButton
    private val mProgressView: ToolBarButton
    /**
     * Filled last in init, after all three buttons exist, in the order back, chapter, progress.
     */
    private val buttons: List<ToolBarButton>

    init {
        onlyShowTopDivider(0, width, context.dip(1), ContextCompat.getColor(context, R.color.divider))
        setOrientation(LinearLayout.HORIZONTAL)
        setBackgroundResource(com.tencent.calvaza.qr.R.drawable.bottombar_bg)
        setGravity(Gravity.CENTER_VERTICAL)
        // Icon size of 28dp, passed to each ToolBarButton.
        val toolbtnSize = context.dip(28)

        mBackButton = ToolBarButton(context, 1, toolbtnSize).apply {
            setId(com.tencent.calvaza.qr.R.id.reader_bottom_back_button)
            setContentDescription(getContext().resources.getString(com.tencent.calvaza.qr.R.string.back))
            setStateListImage(com.tencent.qbar.R.drawable.icon_toolbar_back, com.tencent.qbar.R.drawable.icon_toolbar_back)
            setPadding(0, 0, 0, 0)
        }
        addView(mBackButton)
        // The width is 76dp on the e-ink launcher, and otherwise 72dp on small devices and 76dp
        // elsewhere. The height fills the bar.
        mBackButton.layoutParams = LayoutParams((if (!ModuleContext.isEinkLauncher()) {
            if (isSmallDevice(context)) {
                context.dip(72)
            } else {
                context.dip(76)
            }
        } else {
            context.dip(76)
        }), matchParent)

        val divider = View(context)
        divider.backgroundColor = divider.context.resources.getColor(R.color.divider)
        val params = LayoutParams(context.dip(1), context.dip(24))
        params.gravity = Gravity.CENTER_VERTICAL
        // The divider is 1×24dp and centred vertically. Its side margins are 4dp on small
        // non-e-ink devices and 10dp in every other case.
        params.horizontalMargin = if (!ModuleContext.isEinkLauncher()) {
            if (isSmallDevice(context)) {
                context.dip(4)
            } else {
                context.dip(10)
            }
        } else {
            context.dip(10)
        }
        divider.layoutParams = params
        addView(divider)

        mChapterView = ToolBarButton(context, 1, toolbtnSize).apply {
            setId(com.tencent.calvaza.qr.R.id.reader_chapter)
            setContentDescription(getContext().resources.getString(com.tencent.calvaza.eink.R.string.reader_foot_action_chapter))
            setStateListImage(com.tencent.calvaza.eink.R.drawable.icon_toolbar_catalog, com.tencent.calvaza.eink.R.drawable.icon_toolbar_catalog_selected)
            // A zero minimum width lets the weighted layout shrink the button below its default
            // minimum.
            setMinWidth(0)
            setPadding(0, 0, 0, 0)
        }
        addView(mChapterView)
        // Zero width with weight 3 on both chapter and progress splits the leftover width evenly.
        // For example, a 360dp bar minus the 76dp back button and the 21dp divider leaves 263dp.
        // After the two 2dp right margins, each button gets 129.5dp.
        mChapterView.layoutParams = LayoutParams(0, matchParent).also { it.weight = 3F; it.rightMargin = context.dip(2) }

        mProgressView = ToolBarButton(context, 1, toolbtnSize).apply {
            setId(com.tencent.calvaza.qr.R.id.reader_progress)
            setContentDescription(getContext().resources.getString(com.tencent.calvaza.eink.R.string.reader_foot_action_progress))
            setStateListImage( com.tencent.calvaza.eink.R.drawable.icon_toolbar_progress, com.tencent.calvaza.eink.R.drawable.icon_toolbar_progress_selected)
            setMinWidth(0)
            setPadding(0, 0, 0, 0)
        }
        addView(mProgressView)
        mProgressView.layoutParams = LayoutParams(0, matchParent).also { it.weight = 3F; it.rightMargin = context.dip(2) }
        buttons = listOf(mBackButton, mChapterView, mProgressView)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is always exactly bottombar_height plus paddingBottom, so bottom padding adds
        // height instead of squeezing the buttons. The width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(context.dimen(R.dimen.bottombar_height) + paddingBottom, View.MeasureSpec.EXACTLY))
    }

    fun setActionBarEnable(isEnabled: Boolean) {
        for (button in buttons) {
            button.isEnabled = isEnabled
        }
        // Runs after the loop, so back stays tappable even when the bar is disabled.
        mBackButton.isEnabled = true
    }

    fun setOnItemClickListener(listener: OnClickListener) {
        for (button in buttons) {
            // One listener for all three buttons, which the receiver tells apart by view id.
            // Calling this again replaces the earlier listeners.
            button.setOnClickListener { v -> listener.onClick(v) }
        }
    }

    fun updateButtonSelected(viewId: Int) {
        for (button in buttons) {
            // Selects only the button whose id matches. For instance, passing reader_progress
            // selects progress and clears the others, and an id matching no button clears all
            // three.
            button.isSelect = button.id == viewId
        }
    }
}
