/*
 * Builds a store section header with an optional action button on the right and a title that shows
 * either as text or, when the text is null or blank, as a cover image from a RankListCover. The
 * image and the text occupy the same slot, both constrained between the parent's left edge and the
 * button, so a long title narrows instead of overlapping the button. Callers assign rankListCover,
 * title, rightActionTitle, rightActionStyle and onRightAction after construction, and the style
 * setter is what hides or decorates the button. recycle clears the loaded image.
 */
package com.tencent.calvaza.store.view

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.model.customize.RankListCover
import com.tencent.calvaza.ui.RightReplaceButton
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiHeavyTextView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.verticalMargin

class BookStoreSectionHeaderView constructor(context: Context) : _QMUIConstraintLayout(context), Recyclable {

    private val mTitleImageView: AppCompatImageView
    private val mTitleTextView: AppCompatTextView
    private val mRightActionButton: RightReplaceButton

    var rankListCover: RankListCover? = null
        set(rankListCover) {
            field = rankListCover
            // A non-null cover starts loading its chartTitle image into the view, while null
            // clears the drawable instead, so a reused header does not keep showing the previous
            // cover.
            rankListCover?.let {
                WRImgLoader.getOriginal(context, it.chartTitle).into(mTitleImageView)
            }
            if (rankListCover == null) {
                mTitleImageView.setImageDrawable(null)
            }
        }

    var rightActionTitle: String? = null
        set(title) {
            field = title
            mRightActionButton.setText(title)
        }

    init {
        horizontalPadding = dimen(R.dimen.home_tab_horizontal_padding)
        layoutParams = ConstraintLayout.LayoutParams(matchParent, wrapContent)

        // Generated up front so the title views can be constrained to the left of the button
        val buttonId = QMUIViewHelper.generateViewId()
        mTitleImageView = ankoView({ AppCompatImageView(it) }, theme = 0) {
            adjustViewBounds = true
        }.lparams(wrapContent, dip(32)) {
            alignParentVer()
            verticalMargin = dip(14)
            leftToLeft = constraintParentId
            // A horizontalBias of 0 keeps the image left-aligned, and constrainedWidth stops a
            // wide image from growing past the button's left edge.
            rightToLeft = buttonId
            horizontalBias = 0f
            constrainedWidth = true
        }

        mTitleTextView = ankoView({ SiYuanSongTiHeavyTextView(it) }, theme = 0) {
            setTextColor(ContextCompat.getColor(context, R.color.black))
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(24f)
            }
        }.lparams(wrapContent, wrapContent) {
            alignParentVer()
            topMargin = dip(11)
            bottomMargin = dip(15)
            leftToLeft = constraintParentId
            rightToLeft = buttonId
            horizontalBias = 0f
            constrainedWidth = true
        }

        mRightActionButton = ankoView({ RightReplaceButton(it) }, theme = 0) {
            id = buttonId
            // rightActionTitle is still null while init runs, so this starts as an empty string,
            // and later titles arrive through its setter.
            text = rightActionTitle.orEmpty()
            onClick {
                // The lambda reads onRightAction on each click, so a handler assigned after
                // construction is the one that runs.
                onRightAction(it)
            }
            setDrawable(null)
            drawableMargin = 0
        }.lparams(wrapContent, wrapContent) {
            alignParentVer()
            verticalMargin = dip(15)
            rightToRight = constraintParentId
        }

        onlyShowBottomDivider(dimen(R.dimen.home_tab_horizontal_padding), dimen(R.dimen.home_tab_horizontal_padding), dimen(R.dimen.list_divider_height), ContextCompat.getColor(context, R.color.divider))
    }

    var title: String? = null
        set(title) {
            field = title
            mTitleTextView.text = title
            // INVISIBLE keeps the image's space in the layout; for example, a title of "   "
            // counts as blank and makes the image visible again.
            if (title != null && !title.isBlank()) {
                mTitleImageView.visibility = View.INVISIBLE
            } else {
                mTitleImageView.visibility = View.VISIBLE
            }
        }

    var onRightAction : ((clickView: View) -> Unit) = {}

    /**
     * The None initial value is stored without running the setter, so the button stays visible
     * after construction until a style is assigned.
     */
    var rightActionStyle: RightActionStyle = RightActionStyle.None
        set(style) {
            field = style
            when (style) {
                RightActionStyle.None -> {
                    mRightActionButton.visibility = View.GONE
                }
                RightActionStyle.RoundButton -> {
                    mRightActionButton.run {
                        setDrawable(null)
                        drawableMargin = 0
                        text = rightActionTitle.orEmpty()
                    }
                }
                RightActionStyle.ChangeButton -> {
                    mRightActionButton.run {
                        // Only ChangeButton gets an icon, with a 4dp gap to the text; RoundButton
                        // clears both the drawable and the margin.
                        setDrawable(com.tencent.weread.qr.R.drawable.icon_general_reload)
                        drawableMargin = dip(4)
                        text = rightActionTitle.orEmpty()
                    }
                }
            }
        }

    enum class RightActionStyle(val value: Int) {
        None(0),
        RoundButton(1),
        ChangeButton(2)
    }

    override fun recycle() {
        // The image is cleared before the base recycle so that a reused view starts without the
        // old cover.
        mTitleImageView.setImageDrawable(null)
        super.recycle()
    }
}
