/*
 * Builds a configurable top bar on a QMUI relative layout, with left buttons chained from the left
 * edge, right buttons chained from the right edge, a vertical title container holding a title and
 * an optional subtitle, and an optional center view. Left and right views are tracked in lists and
 * by the id of the last one added, so each new view anchors to the previous one. onMeasure uses
 * those lists to work out how much width the side views take, then re-measures the center view and
 * title container into the space left over. onLayout then positions those two views directly. Tint
 * and title colors are stored once set, pushed to existing children and applied again to any child
 * added later through addView. The bottom divider's alpha follows a scroll offset.
 */
package com.tencent.calvaza.ui.topbar

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.layout.QMUIRelativeLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.font.TextTools
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.base.iWRTextViewManager
import com.tencent.calvaza.ui.emojicon.EmojiconTextView
import com.tencent.calvaza.util.UIUtil

import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.integer
import org.jetbrains.anko.topPadding

/**
 * Implements the tint and alpha interfaces so a host can recolor the bar and fade its divider,
 * background and title through one object.
 */
class TopBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : QMUIRelativeLayout(context, attrs, defStyleAttr), TopBarTintInf, TopBarAlphaInf {

    /**
     * Both flags start false, so the -1 colors below are only read after setTintColor or
     * setTitleColor has stored a real value.
     */
    private var mHasTintColor: Boolean = false
    private var mHasTitleColor: Boolean = false
    /**
     * Id of the last view added on each side. The next view on that side is anchored to it, and
     * DEFAULT_VIEW_ID means the side is empty.
     */
    private var mLeftLastViewId: Int = DEFAULT_VIEW_ID
    private var mRightLastViewId: Int = DEFAULT_VIEW_ID
    /**
     * Kept in insertion order so onMeasure and onLayout can sum side widths and removeAll*Views
     * can detach exactly these views.
     */
    private val mLeftViewList: MutableList<View> = ArrayList()
    private val mRightViewList: MutableList<View> = ArrayList()
    /**
     * Copied into the title view, subtitle and container when they are created. It also chooses
     * between the centered and the left-aligned branches in onMeasure and onLayout.
     */
    private var mTitleGravity: Int = Gravity.CENTER
    private var mTintColor: Int = -1
    private var mTitleColor: Int = -1
    /**
     * Stays null until the lazy subTitleView is first read. Style, alpha and gravity code checks
     * this field, so it can run without creating a subtitle.
     */
    private var mSubTitleView: TextView? = null
    private var mTitleView: TextView? = null
    private var mTitleContainerView: TitleContainer? = null
    /**
     * Starts false, so a first animateTitleView(false) returns early and changes nothing.
     */
    private var mIsTitleShown: Boolean = false
    private var mCenterView: View? = null
    /**
     * Minimum inset on each side of the title, kept even when no button sits on that side.
     */
    private val titleMarginHorizontalWithoutButton = resources.getDimensionPixelSize(R.dimen.topbar_title_margin_horizontal_without_button)

    /**
     * Uses only the bottom divider with zero insets. Disabling sets its height to 0 instead of
     * removing it.
     */
    fun setDividerEnabled(enabled: Boolean) {
        onlyShowBottomDivider(0, 0, if (enabled) resources.getDimensionPixelSize(R.dimen.topbar_divider_height) else 0, ContextCompat.getColor(context, R.color.divider))
    }

    /**
     * Vertical LinearLayout that remembers the padding callers asked for and adds a computed extra
     * amount on one side, so a centered title lines up with the center of the whole bar.
     */
    private inner class TitleContainer @JvmOverloads
    constructor(context: Context?, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
        // Positive values widen the left padding and negative values widen the right padding by
        // their magnitude. Zero applies the stored padding unchanged.
        private var mAdjust: Int = 0
        // The requested padding is kept apart from mAdjust, so each realSetPadding starts from the
        // base values and never stacks earlier adjustments.
        private var mPaddingLeft: Int = 0
        private var mPaddingBottom: Int = 0
        private var mPaddingRight: Int = 0
        private var mPaddingTop: Int = 0

        // Widening one side by 2d moves centered content by d. For example, mAdjust 40 adds 40px
        // on the left and shifts the text 20px right.
        private fun realSetPadding() {
            if (mAdjust > 0) {
                super.setPadding(mPaddingLeft + mAdjust, mPaddingTop, mPaddingRight, mPaddingBottom)
            } else if (mAdjust < 0) {
                super.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight - mAdjust, mPaddingBottom)
            } else {
                super.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom)
            }
        }

        // Routes every padding change through the stored base values, so callers never see the
        // adjustment baked into their own padding.
        override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
            mPaddingLeft = left
            mPaddingBottom = bottom
            mPaddingRight = right
            mPaddingTop = top
            realSetPadding()
        }

        override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
            super.onLayout(changed, l, t, r, b)
            // Shift the content so a centered title is centered on the whole top bar, not just this container
            val titleView = mTitleView
            // l and r are in TopBar coordinates. With bar width 360, l=60 and r=260, midX is 160,
            // midXParent is 180 and adjust is 40, which moves the centered title 20px right to
            // x=180.
            val adjust = if (titleView != null) {
                val horizontalGravity = (titleView.layoutParams as LinearLayout.LayoutParams).gravity and Gravity.HORIZONTAL_GRAVITY_MASK
                if (horizontalGravity == Gravity.CENTER_HORIZONTAL || horizontalGravity == Gravity.CENTER) {
                    val midX = (l + r) / 2
                    val midXParent = this@TopBar.width / 2
                    val diff = (midXParent - midX) * 2
                    diff
                } else {
                    0
                }
            } else {
                0
            }
            // super.setPadding inside realSetPadding goes through View.setPadding, which requests
            // another layout when the padding changes, so the shift shows on a later pass.
            mAdjust = adjust
            realSetPadding()
        }

    }

    init {

        // The divider is switched on but kept fully transparent until computeAndSetDividerAlpha or
        // setDividerAlpha raises it, for example on scroll.
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white))
        setDividerEnabled(true)
        setDividerAlpha(0)
        val paddingLeftRight = UIUtil.dpToPx(4)
        setPadding(paddingLeftRight, 0, paddingLeftRight, 0)
    }

    /**
     * Returns new params on every call. The gravity is copied from mTitleGravity at that moment,
     * so setTitleGravity has to update existing params itself.
     */
    internal fun generateTitleViewAndSubTitleViewLp(): LinearLayout.LayoutParams {
        val lp = LinearLayout.LayoutParams(wrapContent, wrapContent)
        lp.gravity = mTitleGravity
        return lp
    }

    /**
     * Sets a transparent background so only the drawable shows over the bar.
     */
    private fun generateTopBarImageButton(imageResourceId: Int): WRImageButton {
        val imageBtn = WRImageButton(getContext())
        imageBtn.setBackgroundColor(Color.TRANSPARENT)
        imageBtn.setImageResource(imageResourceId)
        return imageBtn
    }

    /**
     * Removes the default background and both minimum-size limits (TextView's min width and
     * height, and View's minimum width and height, which are separate), so the button wraps its
     * text plus 12dp of side padding. Text color comes from the stored tint when one was set,
     * otherwise from a color state list.
     */
    private fun generateTopBarTextButton(text: String): Button {
        val btn = Button(getContext())
        btn.setBackgroundResource(0)
        btn.setMinWidth(0)
        btn.setMinHeight(0)
        btn.setMinimumWidth(0)
        btn.setMinimumHeight(0)
        // 12dp converted to pixels, used as the left and right padding.
        val UIUtil = UIUtil.dpToPx(12)
        btn.setPadding(UIUtil, 0, UIUtil, 0)
        if (mHasTintColor) {
            btn.setTextColor(mTintColor)
        } else {
            val colorStateList = ContextCompat.getColorStateList(getContext(), R.color.eink_s_normal_text_color)
            btn.setTextColor(colorStateList)
        }
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        btn.setGravity(Gravity.CENTER)
        btn.setText(text)
        return btn
    }

    /**
     * Creates the title view on the first call only. isEmoji picks the view class just then, and
     * later calls return the existing view whatever they pass. A new view is styled, placed into
     * the title container (created if needed) and given a fixed id.
     */
    private fun getTitleView(isEmoji: Boolean): TextView {
        if (mTitleView == null) {
            mTitleView = if (isEmoji) EmojiconTextView(getContext()) else WRTextView(getContext())
            val mTitleView = mTitleView
            mTitleView!!.gravity = mTitleGravity
            mTitleView.isSingleLine = true
            mTitleView.ellipsize = TextUtils.TruncateAt.MIDDLE
            // Black is set first, and updateTitleViewStyle below replaces it with mTitleColor when
            // a title color was already set.
            mTitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.black))
            if (mTitleView is iWRTextViewManager) {
                (mTitleView as iWRTextViewManager).setTextStyle(4)
            }
            updateTitleViewStyle()
            val titleViewLp = generateTitleViewAndSubTitleViewLp()
            makeSureTitleContainerView().addView(mTitleView, titleViewLp)
            mTitleView.id = R.id.topbar_shelf_toptitle_button
        }
        val mTitleView = mTitleView
        return mTitleView!!
    }

    /**
     * Creates the container once and adds it with match_parent width. onMeasure later re-measures
     * it to an exact width, and onLayout places it itself.
     */
    internal fun makeSureTitleContainerView(): LinearLayout {
        if (mTitleContainerView == null) {
            mTitleContainerView = TitleContainer(getContext())
            val mTitleContainerView = mTitleContainerView
            mTitleContainerView!!.id = R.id.topbar_title_container
            mTitleContainerView.orientation = LinearLayout.VERTICAL
            mTitleContainerView.gravity = mTitleGravity
            // Goes through TitleContainer.setPadding, so the stored base padding starts at zero.
            mTitleContainerView.setPadding(0, 0, 0, 0)
            addView(mTitleContainerView, RelativeLayout.LayoutParams(matchParent, wrapContent))
        }

        return mTitleContainerView!!
    }

    /**
     * Created on first access, normally from setSubTitle. It is added to the container after the
     * title view, so it sits below any existing title, with a 5dp bottom margin. Assigning
     * mSubTitleView lets other methods reach it without triggering creation.
     */
    private val subTitleView: TextView by lazy {
        val tv = TextView(context)
        tv.gravity = mTitleGravity
        tv.isSingleLine = true
        tv.ellipsize = TextUtils.TruncateAt.MIDDLE
        FontSizeManager.fontAdaptive(tv) {
            tv.textSize = FontSizeManager.toFontSize(11f)
        }
        TextTools.setTextStyle(4, tv)
        tv.setTextColor(ContextCompat.getColor(context, R.color.black))
        val lp = generateTitleViewAndSubTitleViewLp()
        lp.bottomMargin = dip(5)
        makeSureTitleContainerView().addView(tv, lp as ViewGroup.LayoutParams)
        mSubTitleView = tv
        return@lazy tv
    }

    /**
     * A null or empty title hides the view with GONE but keeps it in the container, so a later
     * non-empty title shows it again.
     */
    fun setEmojiTitle(title: CharSequence?): TextView {
        val titleView = getTitleView(true)
        titleView.text = title
        if (TextUtils.isEmpty(title)) {
            titleView.visibility = View.GONE
        } else {
            titleView.visibility = View.VISIBLE

        }
        return titleView
    }

    fun setTitle(resId: Int): TextView {
        return setTitle(context.getString(resId))
    }

    /**
     * Always asks for a plain, non-emoji view. That choice has no effect if a title view already
     * exists.
     */
    fun setTitle(title: CharSequence?): TextView {
        val titleView = getTitleView(false)
        titleView.text = title
        if (TextUtils.isEmpty(title)) {
            titleView.visibility = View.GONE
        } else {
            titleView.visibility = View.VISIBLE
        }
        return titleView
    }

    /**
     * Property form of the title for Kotlin callers: reads the title view's text (null before any
     * title is set) and sets it as setTitle does.
     */
    @get:JvmName("titleText") @set:JvmName("titleText")
    var title: CharSequence?
        get() = mTitleView?.text
        set(value) {
            setTitle(value)
        }

    fun setSubTitle(resId: Int) {
        val subTitle = resources.getString(resId)
        setSubTitle(subTitle)
    }

    /**
     * Creates the subtitle if needed, then restyles the title, because the title's size and
     * padding depend on whether the subtitle has text.
     */
    fun setSubTitle(subTitle: CharSequence?): TextView {
        val tv = subTitleView
        tv.text = subTitle
        if (TextUtils.isEmpty(subTitle)) {
            tv.visibility = View.GONE
        } else {
            tv.visibility = View.VISIBLE
        }
        updateTitleViewStyle()
        return tv
    }

    /**
     * Clears the bar's own left padding so the 48dp-wide back button starts at the left edge.
     */
    fun addLeftBackImageButton(): WRImageButton {
        QMUIViewHelper.setPaddingLeft(this, 0)
        return addLeftImageButton(R.drawable.icon_topbar_back, R.id.topbar_left_back_button, generateTopBarImageButtonLayoutParams(QMUIDisplayHelper.dp2px(getContext(), 48)))
                .apply {
                    contentDescription = resources.getString(R.string.back)
                }
    }

    fun addLeftCloseImageButton(): WRImageButton {
        return addLeftImageButton(R.drawable.icon_topbar_close, R.id.topbar_left_close_button)
                .apply {
                    contentDescription = resources.getString(R.string.back)
                }
    }

    /*
     * 添加 左边的图片按钮 撤回
     */
    fun addLeftUndeployImageButton(): WRImageButton {
        return addLeftImageButton(R.drawable.icon_topbar_undeploy, R.id.topbar_left_back_button)
                .apply {
                    contentDescription = resources.getString(R.string.back)
                }
    }

    /**
     * Default params use the dimension-resource width with a top margin that centers the button
     * vertically.
     */
    @JvmOverloads fun addLeftImageButton(drawableResId: Int, viewId: Int, layoutParams:RelativeLayout.LayoutParams = generateTopBarImageButtonLayoutParams()):
            WRImageButton {
        val button = generateTopBarImageButton(drawableResId)
        addLeftView(button, viewId, layoutParams)
        return button
    }

    fun addLeftTextButton(stringResId: Int, viewId: Int): Button {
        val text = resources.getString(stringResId)
        return addLeftTextButton(text, viewId)
    }

    fun addLeftTextButton(buttonText: String, viewId: Int): Button {
        val button = generateTopBarTextButton(buttonText)
        addLeftView(button, viewId, generateTopBarTextButtonLayoutParams())
        return button
    }

    /**
     * Reuses the view's RelativeLayout params when it already has them, so rules and margins set
     * by the caller are kept.
     */
    fun addLeftView(view: View, viewId: Int) {
        val lp: RelativeLayout.LayoutParams
        if (view.layoutParams is RelativeLayout.LayoutParams) {
            lp = view.layoutParams as RelativeLayout.LayoutParams
        } else {
            lp = RelativeLayout.LayoutParams(wrapContent, wrapContent)
        }
        addLeftView(view, viewId, lp)
    }

    /**
     * The first left view aligns to the parent's left edge, and each later one goes RIGHT_OF the
     * previous id. For example, A(id 1) then B(id 2) gives A ALIGN_PARENT_LEFT and B RIGHT_OF 1.
     * alignWithParent makes RelativeLayout fall back to the parent when the anchor is GONE. The
     * view's id is overwritten with viewId.
     */
    fun addLeftView(view: View, viewId: Int, layoutParams: RelativeLayout.LayoutParams) {
        if (mLeftLastViewId == DEFAULT_VIEW_ID) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        } else {
            layoutParams.addRule(RelativeLayout.RIGHT_OF, mLeftLastViewId)
        }
        layoutParams.alignWithParent = true
        mLeftLastViewId = viewId
        view.id = mLeftLastViewId
        mLeftViewList.add(view)
        addView(view, layoutParams)
    }

    /**
     * Same chaining as addRightView, with a button whose width defaults to the image-button
     * dimension.
     */
    @JvmOverloads fun addRightImageButton(drawableResId: Int, viewId: Int, width: Int = resources.getDimensionPixelSize(R.dimen.topbar_image_btn_width)): WRImageButton {
        val button = generateTopBarImageButton(drawableResId)
        addRightView(button, viewId, generateTopBarImageButtonLayoutParams(width))
        return button
    }

    fun addRightTextButton(stringResId: Int, viewId: Int): Button {
        val text = resources.getString(stringResId)
        return addRightTextButton(text, viewId)
    }

    fun addRightTextButton(buttonText: String, viewId: Int): Button {
        val button = generateTopBarTextButton(buttonText)
        addRightView(button, viewId, generateTopBarTextButtonLayoutParams())
        return button
    }

    fun addRightView(view: View, viewId: Int) {
        val lp = if (view.layoutParams is RelativeLayout.LayoutParams) view.layoutParams as RelativeLayout.LayoutParams else RelativeLayout.LayoutParams(wrapContent, wrapContent)
        addRightView(view, viewId, lp)
    }

    /**
     * Mirror of addLeftView: the first right view aligns to the parent's right edge, and each
     * later one goes LEFT_OF the previous id, so views added later sit further toward the center.
     */
    fun addRightView(view: View, viewId: Int, layoutParams: RelativeLayout.LayoutParams) {
        if (mRightLastViewId == DEFAULT_VIEW_ID) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        } else {
            layoutParams.addRule(RelativeLayout.LEFT_OF, mRightLastViewId)
        }
        layoutParams.alignWithParent = true
        mRightLastViewId = viewId
        view.id = mRightLastViewId
        mRightViewList.add(view)
        addView(view, layoutParams)
    }

    /**
     * The top margin centers a button of topbar_image_btn_height inside topbar_height. For
     * example, 168px and 144px give (168-144)/2 = 12px. It is clamped at 0 if the button is taller
     * than the bar.
     */
    @JvmOverloads fun generateTopBarImageButtonLayoutParams(width: Int = resources.getDimensionPixelSize(R.dimen.topbar_image_btn_width)): RelativeLayout.LayoutParams {
        val lp = RelativeLayout.LayoutParams(width, wrapContent)
        lp.topMargin = Math.max(0, (resources.getDimensionPixelSize(R.dimen.topbar_height) - resources.getDimensionPixelSize(R.dimen.topbar_image_btn_height)) / 2)
        return lp
    }

    /**
     * Uses the same top margin as image buttons, based on the image-button height rather than the
     * text button's own wrapped height.
     */
    fun generateTopBarTextButtonLayoutParams(): RelativeLayout.LayoutParams {
        val lp = RelativeLayout.LayoutParams(wrapContent, wrapContent)
        lp.topMargin = Math.max(0, (resources.getDimensionPixelSize(R.dimen.topbar_height) - resources.getDimensionPixelSize(R.dimen.topbar_image_btn_height)) / 2)
        return lp
    }

    /**
     * Every ViewGroup.addView overload ends up here, so each child added after a tint or title
     * color was set receives it, provided the child implements TopBarTintInf.
     */
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        if (mHasTintColor && child is TopBarTintInf) {
            (child as TopBarTintInf).setTintColor(mTintColor)
        }
        if (mHasTitleColor && child is TopBarTintInf) {
            (child as TopBarTintInf).setTitleColor(mTitleColor)
        }
        super.addView(child, index, params)
    }

    /**
     * Resetting the last id makes the next left view anchor to the parent edge again.
     */
    fun removeAllLeftViews() {
        for (view in mLeftViewList) {
            removeView(view)
        }
        mLeftLastViewId = DEFAULT_VIEW_ID
        mLeftViewList.clear()
    }

    fun removeAllRightViews() {
        for (view in mRightViewList) {
            removeView(view)
        }
        mRightLastViewId = DEFAULT_VIEW_ID
        mRightViewList.clear()
    }

    /**
     * Detaches the center view only if it is a direct child, then clears both references so the
     * next setTitle or setCenterView starts fresh.
     */
    fun removeCenterViewAndTitleView() {
        if (null != mCenterView) {
            if (mCenterView!!.parent === this) {
                removeView(mCenterView)
            }
            mCenterView = null
        }
        if (mTitleView != null) {
            if (mTitleView!!.parent === this) {
                removeView(mTitleView)
            }
            mTitleView = null
        }
    }

    /**
     * Updates the stored gravity and the params of any existing title and subtitle, then requests
     * a layout so the change is re-measured. Views created later pick up the new value from
     * mTitleGravity.
     */
    fun setTitleGravity(gravity: Int) {
        mTitleGravity = gravity
        val lp = mTitleView?.layoutParams as LinearLayout.LayoutParams?
        lp?.gravity = gravity
        mTitleView?.requestLayout()

        val slp = mSubTitleView?.layoutParams as LinearLayout.LayoutParams?
        slp?.gravity = gravity
        mSubTitleView?.requestLayout()
    }

    /**
     * Setting the same view again does nothing, and any previous center view is removed.
     * CENTER_IN_PARENT covers RelativeLayout's own pass, while onMeasure and onLayout size and
     * place the view themselves.
     */
    fun setCenterView(view: View) {
        if (mCenterView === view) {
            return
        }
        if (null != mCenterView) {
            removeView(mCenterView)
        }
        mCenterView = view
        var lp = view.layoutParams as RelativeLayout.LayoutParams?
        if (lp == null) {
            lp = RelativeLayout.LayoutParams(wrapContent, wrapContent)
        }
        lp.addRule(RelativeLayout.CENTER_IN_PARENT)
        addView(view, lp)
    }

    /**
     * super positions every child by RelativeLayout rules, then the title container and center
     * view are placed again here. The default gravity Gravity.CENTER masked with
     * HORIZONTAL_GRAVITY_MASK equals CENTER_HORIZONTAL, so it takes the centered branch.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        mTitleContainerView?.let {
            val containerMeasuredWidth = it.measuredWidth
            val containerMeasuredHeight = it.measuredHeight

            var titleViewLeft: Int
            // Centered vertically in the bar.
            val titleViewTop = (b - t - mTitleContainerView!!.measuredHeight) / 2

            val leftPadding = paddingLeft
            if (mTitleGravity and Gravity.HORIZONTAL_GRAVITY_MASK == Gravity.CENTER_HORIZONTAL) {
                // For example, bar width 360 and container width 200 give left = 80.
                titleViewLeft = (r - l - mTitleContainerView!!.measuredWidth) / 2
            } else {
                // Otherwise the container starts after the bar's left padding plus the widths of
                // the visible left views, and never closer to the edge than
                // titleMarginHorizontalWithoutButton.
                var lastLeftMargin = leftPadding
                for (leftView in mLeftViewList) {
                    if (leftView.visibility == View.GONE) {
                        continue
                    }
                    lastLeftMargin += leftView.measuredWidth
                }
                titleViewLeft = Math.max(lastLeftMargin, titleMarginHorizontalWithoutButton)
            }
            val titleViewRight = titleViewLeft + containerMeasuredWidth
            val titleViewBottom = titleViewTop + containerMeasuredHeight
            mTitleContainerView!!.layout(titleViewLeft, titleViewTop, titleViewRight, titleViewBottom)
        }

        mCenterView?.let {
            // Centered on the whole bar. onMeasure has already narrowed it so it stays clear of
            // the wider side.
            val parentCenterWidth = (r - l - mCenterView!!.measuredWidth) / 2
            val vCenterTop = (b - t - mCenterView!!.measuredHeight) / 2
            val vCenterBottom = vCenterTop + mCenterView!!.measuredHeight
            mCenterView!!.layout(parentCenterWidth, vCenterTop, parentCenterWidth + mCenterView!!.measuredWidth, vCenterBottom)
        }
    }

    /**
     * super measures the bar and every child. When a title or center view exists, it is then
     * measured again into the width not taken by visible side views. The bar's own measured size
     * is left as super set it.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (mTitleContainerView != null || mCenterView != null) {
            val leftPadding = paddingLeft
            var lastLeftMargin = leftPadding
            // Each side's used width is padding plus the measured width and horizontal margins of
            // each visible view. GONE views count as zero.
            for (leftView in mLeftViewList) {
                if (leftView.visibility == View.GONE) {
                    continue
                }
                lastLeftMargin += leftView.measuredWidth
                // Side views always carry RelativeLayout params from addLeftView or addRightView,
                // and those are margin params.
                val lp = leftView.layoutParams as ViewGroup.MarginLayoutParams
                lastLeftMargin += lp.leftMargin + lp.rightMargin
            }
            val rightPadding = paddingRight
            var lastRightMargin = rightPadding
            for (rightView in mRightViewList) {
                if (rightView.visibility == View.GONE) {
                    continue
                }
                lastRightMargin += rightView.measuredWidth
                val lp = rightView.layoutParams as ViewGroup.MarginLayoutParams
                lastRightMargin += lp.leftMargin + lp.rightMargin
            }
            if (mCenterView != null) {
                // The center width is made symmetric by using the larger side twice. For example,
                // width 360 with left 52 and right 100 gives 360 - 200 = 160.
                val maxCenterMargin = Math.max(lastLeftMargin, lastRightMargin)
                val contentWidth = View.MeasureSpec.getSize(widthMeasureSpec) - (maxCenterMargin * 2)
                val widthSpec: Int
                val heightSpec: Int
                val height: Int = View.MeasureSpec.getSize(heightMeasureSpec)
                val centerLp: ViewGroup.MarginLayoutParams? = mCenterView!!.layoutParams as ViewGroup.MarginLayoutParams?
                if (centerLp != null) {
                    val width = contentWidth - centerLp!!.leftMargin - centerLp!!.rightMargin
                    // A positive fixed width is capped at the free width, MATCH_PARENT takes
                    // exactly the free width, and WRAP_CONTENT or 0 gets AT_MOST the free width.
                    // Height follows the same rule using the incoming height spec.
                    widthSpec = when (centerLp!!.width) {
                        in 1..Int.MAX_VALUE -> View.MeasureSpec.makeMeasureSpec(Math.min(width, centerLp!!.width), View.MeasureSpec.EXACTLY)
                        ViewGroup.LayoutParams.MATCH_PARENT -> View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                        else -> View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
                    }
                    heightSpec = when (centerLp!!.height) {
                        in 1..Int.MAX_VALUE -> View.MeasureSpec.makeMeasureSpec(Math.min(height, centerLp.height), View.MeasureSpec.EXACTLY)
                        ViewGroup.LayoutParams.MATCH_PARENT -> View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                        else -> View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST)
                    }
                } else {
                    widthSpec = View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.AT_MOST)
                    heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST)
                }
                mCenterView!!.measure(widthSpec, heightSpec)
            }
            mTitleContainerView?.let {
                // Each side is floored at titleMarginHorizontalWithoutButton. A centered title
                // gets the symmetric width, and any other gravity gets the strip between both
                // sides. For example, 360 with left 52 and right 100 gives 160 centered or 208
                // otherwise.
                lastLeftMargin = Math.max(lastLeftMargin, titleMarginHorizontalWithoutButton)
                lastRightMargin = Math.max(lastRightMargin, titleMarginHorizontalWithoutButton)
                val contentWidth = if (mTitleGravity and Gravity.HORIZONTAL_GRAVITY_MASK == Gravity.CENTER_HORIZONTAL) {
                    View.MeasureSpec.getSize(widthMeasureSpec) - (Math.max(lastLeftMargin, lastRightMargin) * 2)
                } else {
                    View.MeasureSpec.getSize(widthMeasureSpec) - lastLeftMargin - lastRightMargin
                }
                // An EXACTLY width lets the container fill its strip, so its own gravity and the
                // padding adjustment place the text.
                val widthSpec = View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY)
                mTitleContainerView!!.measure(widthSpec, heightMeasureSpec)
            }
        }
    }

    /**
     * Only the bottom divider is affected.
     */
    override fun setDividerAlpha(alpha: Int) {
        setBottomDividerAlpha(alpha)
    }

    /**
     * The divider is either off or fully on: any non-zero offset, including a negative one, gives
     * 255. The applied alpha is returned.
     */
    override fun computeAndSetDividerAlpha(currentOffset: Int): Int {
        var dividerAlpha = 0
        if (currentOffset == 0) {
            setDividerAlpha(0)
        } else {
            setDividerAlpha(255)
            dividerAlpha = 255
        }
        return dividerAlpha
    }

    /**
     * The divider carries the bar's shadow, so both follow one alpha.
     */
    fun setDividerAndShadowAlpha(alpha: Int) {
        setDividerAlpha(alpha)
    }

    /**
     * One-offset form: the divider and shadow show fully once the content has moved at all (see
     * computeAndSetDividerAlpha). Returns the alpha applied.
     */
    fun computeAndSetDividerAndShadowAlpha(currentOffset: Int): Int {
        return computeAndSetDividerAlpha(currentOffset)
    }

    /**
     * Fades the divider and shadow in between the two offsets: 0 up to beginOffset, 255 from
     * targetOffset on, in proportion between them. Returns the alpha applied.
     */
    fun computeAndSetDividerAndShadowAlpha(currentOffset: Int, beginOffset: Int, targetOffset: Int): Int {
        // Multiplying before dividing keeps integer precision. For example, begin 0, target 200
        // and current 50 give 12750/200 = 63. When target is not above begin, one of the first two
        // branches always matches, so the division never sees zero.
        val alpha = when {
            currentOffset <= beginOffset -> 0
            currentOffset >= targetOffset -> 255
            else -> 255 * (currentOffset - beginOffset) / (targetOffset - beginOffset)
        }
        setDividerAndShadowAlpha(alpha)
        return alpha
    }

    /**
     * Stores the color so later buttons and children get it, and recolors current children that
     * implement TopBarTintInf. Text buttons built earlier keep the color they were given at
     * creation.
     */
    override fun setTintColor(tintColor: Int) {
        mHasTintColor = true
        mTintColor = tintColor
        val count = getChildCount()
        for (i in 0..count - 1) {
            val child = getChildAt(i)
            if (child is TopBarTintInf) {
                (child as TopBarTintInf).setTintColor(tintColor)
            }
        }
    }

    /**
     * Besides pushing the color to children, reapplies the title style so the title view itself
     * takes the new color.
     */
    override fun setTitleColor(titleColor: Int) {
        mHasTitleColor = true
        mTitleColor = titleColor
        val count = getChildCount()
        for (i in 0..count - 1) {
            val child = getChildAt(i)
            if (child is TopBarTintInf) {
                (child as TopBarTintInf).setTitleColor(titleColor)
            }
        }
        updateTitleViewStyle()
    }

    /**
     * Changes the alpha of the background drawable. init set a color background, so one is present
     * unless it was replaced.
     */
    override fun setBackgroundAlpha(alpha: Int) {
        background.alpha = alpha

    }

    /**
     * Sets alpha on the title and subtitle views themselves. It combines with the container alpha
     * that animateTitleView sets, because a view's drawn alpha is multiplied by its parent's.
     */
    override fun alphaTitleView(alpha: Float) {
        mTitleView?.alpha = alpha
        mSubTitleView?.alpha = alpha
    }

    /**
     * Applies the end state at once, with no animation. Shown means moved down 10dp with alpha 1
     * and visible. Hidden means no offset, alpha 0 and GONE. The state is recorded even when no
     * container exists yet, and a container created later is not adjusted.
     */
    fun animateTitleView(show: Boolean) {
        val titleMoveDist = QMUIDisplayHelper.dp2px(context, 10)
        if (mIsTitleShown == show) {
            return
        }
        mIsTitleShown = show
        mTitleContainerView?.let {
            mTitleContainerView!!.translationY = if (mIsTitleShown) titleMoveDist.toFloat() else 0f
            mTitleContainerView!!.alpha = if (mIsTitleShown) 1f else 0f
            handleTitleContainerVisibilityIfNeeded()
        }
    }

    /**
     * Syncs the container's visibility with mIsTitleShown. It can be called again to restore that
     * visibility after other code changes it.
     */
    fun handleTitleContainerVisibilityIfNeeded() {
        if (mIsTitleShown) {
            mTitleContainerView?.visibility = View.VISIBLE
        } else {
            mTitleContainerView?.visibility = View.GONE
        }
    }

    /**
     * Affects the title view only. The subtitle and container keep their visibility.
     */
    fun showTitleView(toShow: Boolean) {
        if (toShow) {
            mTitleView?.visibility = View.VISIBLE
        } else {
            mTitleView?.visibility = View.GONE
        }
    }

    /**
     * A subtitle that is null or has empty text counts as absent. Without one, the title uses the
     * larger integer-resource size with 12dp top and 9dp bottom padding. With one, it uses the
     * smaller size with 4dp top and no bottom padding, so it sits tight above the subtitle. A
     * stored title color is applied last so it overrides the default black.
     */
    fun updateTitleViewStyle() {
        mTitleView?.let {
            val subTitle = mSubTitleView?.text
            if (TextUtils.isEmpty(subTitle)) {
                FontSizeManager.fontAdaptive(it) {
                    it.textSize = FontSizeManager.toFontSize(context.integer(R.integer.topbar_title_text_size).toFloat())
                }
                it.topPadding = it.dip(12)
                it.bottomPadding = it.dip(9)
            } else {
                FontSizeManager.fontAdaptive(it) {
                    it.textSize = FontSizeManager.toFontSize(context.integer(R.integer.topbar_title_with_sub_title_text_size).toFloat())
                }
                it.topPadding = it.dip(4)
                it.bottomPadding = 0
            }
            if (mHasTitleColor) {
                it.setTextColor(mTitleColor)
            }
        }
    }

    companion object {
        /**
         * Means a side has no views yet. A viewId of -1 passed to addLeftView or addRightView
         * therefore makes the next view on that side anchor to the parent edge again.
         */
        private val DEFAULT_VIEW_ID = -1
    }
}
