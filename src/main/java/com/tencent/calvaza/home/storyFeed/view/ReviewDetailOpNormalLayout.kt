/*
 * Builds a horizontal review toolbar with a stretching rounded hint field, a comment item, a
 * praise item and, depending on funStyle, an optional third item. Every child uses the outer
 * layout as its click listener, and onClick matches the clicked view by identity to route it to
 * the matching Callback method. Each item is a ReviewDetailOpItemView, an icon plus a count label.
 * When both preset widths are set, the item widens for counts of 1000 or more. The third item
 * exists only when funStyle is 1, 2 or 3; otherwise mRepostView stays null and the bar shows no
 * third item.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.tencent.calvaza.font.FontRepo
import com.tencent.weread.qr.R
import com.tencent.calvaza.ui.base.WRStateListImageView
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.WRUIUtil
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent

class ReviewDetailOpNormalLayout(context: Context,
                                 val funStyle: Int,
                                 val callback: Callback)  : QMUILinearLayout(context), View.OnClickListener {
    val mInputView: WRTextView
    val mCommentView: ReviewDetailOpItemView
    val mPraiseView: ReviewDetailOpItemView
    /**
     * Declared with its initializer above the init block, so the null is set first and the
     * assignment made in init is kept; it stays null for any funStyle other than 1, 2 or 3.
     */
    var mRepostView: ReviewDetailOpItemView? = null

    /**
     * Compares by reference against each child. A null mRepostView can never equal the non-null
     * clicked view, so the last branch simply fails to match.
     */
    override fun onClick(v: View) {
        if(v == mInputView){
            callback.onClickComment1()
        }else if(v == mCommentView){
            callback.onClickComment2()
        }else if(v == mPraiseView){
            callback.onClickPraise(v)
        }else if(v == mRepostView){
            callback.onClickFunIcon(v)
        }

    }

    class ReviewDetailOpItemView: QMUIConstraintLayout {

        private val imageView: WRStateListImageView
        private val countIv: WRTextView
        /**
         * Both widths start at -1, meaning unset; the count setter resizes the item only after
         * both have been given positive values.
         */
        var thousandLayoutWidth = -1
        var normalLayoutWidth = -1

        constructor(context: Context) : super(context) {
            imageView = WRStateListImageView(context).apply {
                id = QMUIViewHelper.generateViewId()
                scaleType = ImageView.ScaleType.CENTER
            }

            countIv = WRTextView(context).apply {
                id = QMUIViewHelper.generateViewId()
                textSize = 12f
                setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_4))
                // Hidden until the count setter receives a positive value.
                visibility = View.GONE
                typeface = FontRepo.getTypefaceIfReady("CalvaZaLS-Medium.otf")
                setIncludeFontPadding(false)
            }

            val imageParam = LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT).apply {
                leftToLeft = LayoutParams.PARENT_ID
                topToTop = LayoutParams.PARENT_ID
                bottomToBottom = LayoutParams.PARENT_ID
                leftMargin = context.dip(7)
            }

            addView(imageView, imageParam)
            val tvLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT).apply {
                leftToRight = imageView.id
                topToTop = LayoutParams.PARENT_ID
                bottomToBottom = LayoutParams.PARENT_ID
                leftMargin = context.dip(2)
                horizontalChainStyle = LayoutParams.CHAIN_PACKED
            }
            addView(countIv, tvLayoutParams)
        }

        /**
         * Backing field for count; the setter below also drives the label and the item width.
         */
        private var mCount = 0
        var count: Int
            get() = mCount
            set(count) {
                mCount = count
                // Width switching needs both preset widths and existing layout params, so the
                // widths must be set before the count. With 60dp and 68dp set, a count of 999
                // gives 60dp and a count of 1000 gives 68dp.
                if (normalLayoutWidth > 0 && thousandLayoutWidth > 0) {
                    val params = layoutParams
                    if (params != null) {
                        if (count < 1000) {
                            params.width = normalLayoutWidth
                        } else {
                            params.width = thousandLayoutWidth
                        }
                    }
                }
                // Zero or negative counts hide the label, so the icon shows alone instead of
                // showing "0".
                if (count <= 0) {
                    countIv.visibility = View.GONE
                } else {
                    countIv.visibility = View.VISIBLE
                    countIv.text = (WRUIUtil.formatNumberToTenThousand(count.toLong()))
                }
            }

        fun updateDrawable(normal: Drawable?, selected: Drawable?) {
            imageView.updateDrawable(normal, selected)
        }

        /**
         * Equal colors skip the state list. Otherwise the selected state is listed before the
         * empty catch-all state, because a ColorStateList takes the first spec that matches; the
         * empty spec matches every state and would hide the selected color if it came first. For
         * the praise item, the text is gray normally and red_praise while isSelected is true.
         */
        fun updateTextColor(normal: Int, selected: Int) {
            if (normal == selected) {
                countIv.setTextColor(normal)
            } else {
                val colors = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()), intArrayOf(selected, normal))
                countIv.setTextColor(colors)
            }
        }

        /**
         * Sets alpha on the icon and the label only, so the container itself keeps full alpha.
         */
        fun updaterAlpha(alpha: Float) {
            countIv.setAlpha(alpha)
            imageView.setAlpha(alpha)
        }
    }

    /**
     * Receives the clicks routed by onClick. The hint field and the comment item are reported as
     * two separate comment actions. The praise item and the third item pass the clicked view
     * along.
     */
    interface Callback {
        fun onClickFunIcon(view: View)
        fun onClickPraise(view: View)
        fun onClickComment1()
        fun onClickComment2()
    }

    /**
     * Runs after the field initializers above it, and assigns the three non-null item vals that
     * have no initializer.
     */
    init {

        clipChildren = false
        orientation = HORIZONTAL

        mInputView = WRTextView(context).apply {
            setBackground(QMUIRoundButtonDrawable().apply {
                setIsRadiusAdjustBounds(true)
                setBgData(ColorStateList.valueOf(ContextCompat.getColor(context,R.color.config_color_reader_white_28)))
            })
            setText(com.tencent.calvaza.eink.R.string.reader_detail_comment_hint)
            setTextColor(ContextCompat.getColor(context,R.color.config_color_gray_4)) //颜色
            textSize = 14f                                //字体大小
            setOnClickListener(this@ReviewDetailOpNormalLayout)
            gravity = Gravity.CENTER_VERTICAL
            setPadding(dip(16), 0, 0, 0)
        }

        // A width of 0 with weight 1 gives the hint field whatever space is left after the
        // fixed-width items.
        addView(mInputView, LayoutParams(0, matchParent).also {
            it.weight = 1f
            it.topMargin = dip(10)
            it.bottomMargin = dip(10)
            it.leftMargin = dip(16)
            it.rightMargin = dip(12)
        })

        val toolbarColor = ContextCompat.getColor(context, R.color.config_color_gray_4)


        //评论
        mCommentView = ReviewDetailOpItemView(context).apply {
            updateDrawable(QMUIDrawableHelper.getVectorDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_review_comment_toolbar), null)
            updateTextColor(toolbarColor, toolbarColor)
            setOnClickListener(this@ReviewDetailOpNormalLayout)

        }
        // The widths are set before addView, so the item starts at the normal width, and later
        // count updates can switch it to the wider width.
        mCommentView.normalLayoutWidth = context.dip(60)
        mCommentView.thousandLayoutWidth = context.dip(68)
        addView(mCommentView, LinearLayout.LayoutParams(mCommentView.normalLayoutWidth, matchParent).also {
            it.leftMargin = context.dip(9)
        })




        //赞
        mPraiseView = ReviewDetailOpItemView(context).apply {
            updateDrawable(QMUIDrawableHelper.getVectorDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_review_like_toolbar),
                    QMUIDrawableHelper.getVectorDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_review_like_toolbar_selected))
            updateTextColor(toolbarColor, ContextCompat.getColor(context,R.color.red_praise))
            setOnClickListener(this@ReviewDetailOpNormalLayout)

        }
        mPraiseView.normalLayoutWidth = context.dip(60)
        mPraiseView.thousandLayoutWidth = context.dip(68)
        addView(mPraiseView, LinearLayout.LayoutParams(mPraiseView.normalLayoutWidth, matchParent))
        //转发
        if(funStyle==2){
            mRepostView = ReviewDetailOpItemView(context).apply {
                updateDrawable(QMUIDrawableHelper.getVectorDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_reader_footer_chapter_verticle), null)
                updateTextColor(toolbarColor, toolbarColor)
                setOnClickListener(this@ReviewDetailOpNormalLayout)
            }

        }else if(funStyle==3){
            mRepostView = ReviewDetailOpItemView(context).apply {
                updateDrawable(QMUIDrawableHelper.getVectorDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_review_share_toolbar), null)
                updateTextColor(toolbarColor, toolbarColor)
                setOnClickListener(this@ReviewDetailOpNormalLayout)
            }
        }else if(funStyle==1){

            mRepostView = ReviewDetailOpItemView(context).apply {
                updateDrawable(QMUIDrawableHelper.getVectorDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_review_repost_toolbar),
                        QMUIDrawableHelper.getVectorDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_review_repost_toolbar_selected))
                updateTextColor(toolbarColor, ContextCompat.getColor(context,R.color.review_detail_repost_select))
                setOnClickListener(this@ReviewDetailOpNormalLayout)
            }
        }

        // Only funStyle 1 gets the switchable 60/68dp widths. For funStyle 2 and 3 the item is
        // fixed at 47dp and its preset widths stay -1, so the count setter never resizes it.
        mRepostView?.let {
            if(funStyle != 1){
                addView(it, LinearLayout.LayoutParams(context.dip(47), matchParent))
            }else{
                it.normalLayoutWidth = context.dip(60)
                it.thousandLayoutWidth = context.dip(68)
                addView(it, LinearLayout.LayoutParams(it.normalLayoutWidth, matchParent))
            }

        }


    }
}
