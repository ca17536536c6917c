/*
 * A PDF reader settings panel with two tappable rows, one for display direction and one for
 * page-turn type. Each row has its own label, arrow and background views, and both rows send their
 * taps to a single listener set through setOnButtonClickListener. The panel keeps left and right
 * padding equal to the display's safe insets, and refreshes it when attached and after each
 * configuration change. It also hands itself to its container as the view that takes drag or
 * scroll gestures.
 */
package com.tencent.calvaza.pdf.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.skin
import com.qmuiteam.qmui.layout.QMUIRelativeLayout
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUINotchHelper
import com.qmuiteam.qmui.widget.QMUISlider
import com.tencent.calvaza.reader.container.settingtable.BaseSettingTable
import com.tencent.calvaza.reader.container.settingtable.ContainDragOrScrollView
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.base.bindView

class PdfFontSettingTable : BaseSettingTable, ContainDragOrScrollView,
        QMUISlider.Callback {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * These views come from the inflated layout by id, and this class reads them only from
     * onFinishInflate onward.
     */
    private val mDirectionLayout: QMUIRelativeLayout by bindView(com.tencent.calvaza.eink.R.id.pdf_direction_change)
    private val mDirectionTextView: WRTextView by bindView(com.tencent.calvaza.eink.R.id.pdf_direction_change_text)
    private val mDirectionArrowView: AppCompatImageView by bindView(com.tencent.calvaza.eink.R.id.pdf_direction_change_arrow)
    private val mDirectionBgImage: AppCompatImageView by bindView(com.tencent.calvaza.eink.R.id.pdf_direction_change_bg)

    private val mTurnPageLayout: QMUIRelativeLayout by bindView(com.tencent.calvaza.eink.R.id.pdf_turnpage_change)
    private val mTurnPageTextView: WRTextView by bindView(com.tencent.calvaza.eink.R.id.pdf_turnpage_change_text)
    private val mTurnPageArrowView: AppCompatImageView by bindView(com.tencent.calvaza.eink.R.id.pdf_turnpage_change_arrow)
    private val mTurnPageBgImage: AppCompatImageView by bindView(com.tencent.calvaza.eink.R.id.pdf_turnpage_change_bg)

    /**
     * Null until setOnButtonClickListener is called, and the safe call means taps before that are
     * dropped. Both rows share it, so the receiver must tell them apart by the clicked view's id.
     */
    private var mOnButtonClickListener: OnClickListener? = null

    private val mReadingTimeArrowIcon: Drawable? by lazy {
        QMUIDrawableHelper.getVectorDrawable(context, com.tencent.calvaza.qr.R.drawable.icon_cell_arrow)?.mutate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Padding is applied at once so the first layout already clears the cutout, and
        // requestApplyInsets then asks for insets to be dispatched again.
        notifyInsetMaybeChanged()
        ViewCompat.requestApplyInsets(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Posting delays the padding update until after this configuration pass, so the safe
        // insets are read once the view has handled the new configuration.
        post {
            notifyInsetMaybeChanged()
        }
        ViewCompat.requestApplyInsets(this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Draws a 1dp top divider in the shared divider colour.
        onlyShowTopDivider(0, 0, dip(1), ContextCompat.getColor(context, com.tencent.qbar.R.color.divider))
        // May be null; if so, both arrow views keep whatever image the layout gave them.
        val arrowDrawable: Drawable? = QMUIDrawableHelper.getVectorDrawable(context, com.tencent.calvaza.qr.R.drawable.icon_cell_arrow)

        mDirectionLayout.setRadius(-1)
        // The tapped row itself is passed on, so the listener gets the row layout's id.
        mDirectionLayout.setOnClickListener { mOnButtonClickListener?.onClick(it) }
        mDirectionTextView.setText("显示方向")
        if(arrowDrawable != null) {
            mDirectionArrowView.setImageDrawable(arrowDrawable.mutate())
        }

        mTurnPageLayout.setRadius(-1)
        mTurnPageLayout.setOnClickListener { mOnButtonClickListener?.onClick(it) }
        mTurnPageTextView.setText(com.tencent.calvaza.eink.R.string.setting_reading_pageturn_type)
        // Colour is set through the QMUI skin block rather than directly, so it goes through the
        // skin system.
        mDirectionTextView.skin {
            textColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_14))
        }
        if(arrowDrawable != null) {
            mTurnPageArrowView.setImageDrawable(arrowDrawable.mutate())
        }

        if(mDirectionLayout.visibility != mTurnPageLayout.visibility){
        }else{
        }
    }

    /**
     * Returns the whole panel, so the container treats all of it as the drag or scroll area.
     */
    override fun getDragOrScrollView(): View {
        return this
    }

    override fun onProgressChange(slider: QMUISlider?, progress: Int, tickCount: Int, fromUser: Boolean) {

    }

    override fun onTouchDown(slider: QMUISlider?, progress: Int, tickCount: Int, hitThumb: Boolean) {

    }

    override fun onLongTouch(slider: QMUISlider?, progress: Int, tickCount: Int) {

    }

    override fun onStartMoving(slider: QMUISlider?, progress: Int, tickCount: Int) {

    }

    override fun onTouchUp(slider: QMUISlider?, progress: Int, tickCount: Int) {

    }

    override fun onStopMoving(slider: QMUISlider?, progress: Int, tickCount: Int) {

    }

    // Keeps content clear of the display cutout on the left and right
    fun notifyInsetMaybeChanged(): Boolean{
        // For example, a left safe inset of 80px in landscape and 0 on the right gives padding
        // (80, 0, 0, 0). Top and bottom are always reset to 0, which replaces any padding from
        // XML.
        setPadding(QMUINotchHelper.getSafeInsetLeft(this),
                0,
                QMUINotchHelper.getSafeInsetRight(this),
                0)
        // Always returns true.
        return true
    }

    /**
     * Replaces any earlier listener, and the new one serves both rows.
     */
    fun setOnButtonClickListener(onClickListener: OnClickListener) {
        mOnButtonClickListener = onClickListener
    }
}
