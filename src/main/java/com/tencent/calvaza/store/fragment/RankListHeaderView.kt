/*
 * Builds a vertical rank-list header with a cover image, a row of sub-category tabs and a share
 * prompt with a button, all created once in the init block. render fills these views from a
 * Category and hides the tabs or the share prompt when there is nothing to show. Callers get tab
 * clicks and share clicks through two nullable lambda properties. The tabs are rebuilt only when
 * the sub-category ids differ from the last rendered list, which is kept in lastSubCategories;
 * otherwise only the selection moves.
 */
package com.tencent.calvaza.store.fragment

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.a_2.o
import com.qmuiteam.qmui.d.c_2
import com.qmuiteam.qmui.widget.QMUITabSegment
import com.qmuiteam.qmui.widget.roundwidget.a_2
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.ui.base.RatioImageView
import com.tencent.calvaza.ui.WRButton
import com.tencent.calvaza.ui.imgloader.WRImageViewTarget
import com.tencent.calvaza.ui.ratioImageView
import com.tencent.calvaza.ui.wrTextView
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.util.imgloader.ImageFetcher
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class RankListHeaderView(context: Context) : _WRLinearLayout(context) {

    private val mImageView: RatioImageView
    private val mTabSegment: QMUITabSegment
    private val mShareContainer: LinearLayout
    /**
     * Assigned inside the builder blocks in init, so it is set before render can run.
     */
    private lateinit var mShareButton: View
    private lateinit var mShareTextView: TextView
    private lateinit var mShareContainerBg: a_2
    private lateinit var mShareButtonBg: a_2
    /**
     * Copy of the last list that rebuilt the tabs, compared by isSameWithLast to skip needless
     * rebuilds.
     */
    private val lastSubCategories = mutableListOf<Category>()

    init {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL

        mImageView = ratioImageView {
            // Starting ratio of about 2.08; render replaces it with the loaded bitmap's own ratio.
            ratio = 300f / 144f
        }.lparams(wrapContent, dip(180))

        mTabSegment = qmuiTabSegment {
            setTabTextSize(dip(18))
            setHasIndicator(false)
            setDefaultNormalColor(o(context, R.color.config_color_25_pure_black))
            setDefaultSelectedColor(o(context, R.color.bookstore_ranklist_default_textColor))
            setIndicatorWidthAdjustContent(true)

            setTypefaceProvider(object: QMUITabSegment.h {
                override fun getTypeface(): Typeface? = WRUIUtil.WRTypeface.getTypeFace(WRUIUtil.WRTypeface.FangZhengYouSong)
                override fun isNormalTabBold(): Boolean = false
                override fun isSelectedTabBold(): Boolean = false
            })
            setOnTabClickListener(object: QMUITabSegment.b_2 {
                override fun onTabClick(index: Int) {
                    // Read when a click happens, not at build time, so a listener set after
                    // construction is still called.
                    mOnTabClickListener?.invoke(index)
                }
            })
        }.lparams(matchParent, dip(48)) {
            bottomMargin = dip(18)
        }

        mShareContainer = linearLayout {
            orientation = LinearLayout.HORIZONTAL

            mShareContainerBg = a_2().apply {
                aV(true)
                orientation = GradientDrawable.Orientation.TL_BR
                colors = intArrayOf(
                        c_2.setColorAlpha(o(context, R.color.bookstore_ranklist_default_bg1), 0.9f),
                        c_2.setColorAlpha(o(context, R.color.bookstore_ranklist_default_bg2), 0.9f)
                )
            }
            background = mShareContainerBg
            setPadding(dip(16), dip(8), dip(8), dip(8))

            mShareTextView = wrTextView {
                setTextColor(o(context, R.color.bookstore_ranklist_default_textColor))
                textSize = 12f
            }.lparams(wrapContent, wrapContent) {
                gravity = Gravity.CENTER_VERTICAL
            }

            // The button is built from a context themed with R.style.btn_small.
            mShareButton = ankoView({ WRButton(ContextThemeWrapper(it, R.style.btn_small)) }, 0) {
                mShareButtonBg = a_2().apply {
                    aV(true)
                    orientation = GradientDrawable.Orientation.TL_BR
                    colors = intArrayOf(
                            c_2.setColorAlpha(o(context, R.color.bookstore_ranklist_default_bg1), 0.9f),
                            c_2.setColorAlpha(o(context, R.color.bookstore_ranklist_default_bg2), 0.9f)
                    )
                }
                background = mShareButtonBg

                setTextColor(o(this.context, R.color.config_color_white))
                text = "分享成就"
                setOnClickListener { onFinishReadingShareClickListener?.invoke() }
            }.lparams(wrapContent, dimen(R.dimen.btn_height)) {
                gravity = Gravity.CENTER_VERTICAL
                leftMargin = dip(12)
            }
        }.lparams(width = wrapContent, height = wrapContent) {
            gravity = Gravity.CENTER_HORIZONTAL
            leftMargin = dip(16)
            rightMargin = dip(16)
            bottomMargin = dip(24)
        }
    }

    /**
     * This property and mOnTabClickListener are declared after init, but the click lambdas only
     * read them when clicked.
     */
    var onFinishReadingShareClickListener: (() -> Unit)? = null
    var mOnTabClickListener: ((index: Int) -> Unit)? = null

    fun render(category: Category, imageFetcher: ImageFetcher, subCategories: List<Category>, finishCount: Int, shareStatus: Int) {

        val titleCover = category.ranklistCover?.titleCover
        if (!titleCover.isNullOrEmpty()) {
            imageFetcher.getOriginal(titleCover, object : WRImageViewTarget(mImageView) {
                override fun renderBitmap(imageView: ImageView, bitmap: Bitmap) {
                    super.renderBitmap(imageView, bitmap)
                    if (imageView is RatioImageView && bitmap.width > 0 && bitmap.height > 0) {
                        // Matches the view to the image, e.g. a 600x300 bitmap gives a ratio of
                        // 2.0; the positive-size check avoids dividing by zero.
                        imageView.ratio = bitmap.width.toFloat() / bitmap.height.toFloat()
                    }
                }
            }.enableFadeIn(true))
        }

        // A missing or unparsable textcolor makes parseColor throw, so the
        // bookstore_ranklist_default_textColor resource is used instead.
        val fontColor = try {
            Color.parseColor(category.ranklistCover?.textcolor ?: "")
        } catch (e: Exception) {
            o(context, R.color.bookstore_ranklist_default_textColor)
        }

        if (subCategories.isNotEmpty()) {
            mTabSegment.setVisibility(View.VISIBLE)
            // Tabs are rebuilt only when the ids changed; if they match, the existing tabs and
            // mode are kept and only the selection below is updated.
            if (isSameWithLast(subCategories) == false) {

                // A single sub-category gets larger text (24 instead of 18 dip) and wider letter
                // spacing.
                val useLargeTab = subCategories.size == 1

                mTabSegment.setTabTextSize(dip(if (useLargeTab) 24 else 18))
                mTabSegment.setDefaultSelectedColor(fontColor)
                mTabSegment.reset()
                val joinStr = if (useLargeTab) {
                    "   "
                } else {
                    " "
                }
                subCategories.forEach {
                    // put spaces between the characters of the title
                    val tabTitle = it.title.split("").joinToString(joinStr)
                    mTabSegment.addTab(QMUITabSegment.e(tabTitle))
                }

                // More than five tabs scroll, with 14 dip side margins and no bottom margin; five
                // or fewer share a fixed row with no side margins and an 18 dip bottom margin.
                if (subCategories.size > 5) {
                    mTabSegment.setMode(QMUITabSegment.MODE_SCROLLABLE)
                    val layoutParams = mTabSegment.layoutParams as MarginLayoutParams
                    layoutParams.leftMargin = dip(14)
                    layoutParams.topMargin = 0
                    layoutParams.rightMargin = dip(14)
                    layoutParams.bottomMargin = 0
                } else {
                    mTabSegment.setMode(QMUITabSegment.MODE_FIXED)
                    val layoutParams = mTabSegment.layoutParams as MarginLayoutParams
                    layoutParams.leftMargin = 0
                    layoutParams.topMargin = 0
                    layoutParams.rightMargin = 0
                    layoutParams.bottomMargin = dip(18)
                }

                mTabSegment.notifyDataChanged()

                // The cache is refreshed only after a rebuild, so the next render with the same
                // ids skips it.
                lastSubCategories.clear()
                lastSubCategories.addAll(subCategories)
            }
            // Runs on every render, even without a rebuild; indexOfFirst gives -1 when the
            // category is not among its sub-categories.
            mTabSegment.selectTab(subCategories.indexOfFirst { it.categoryId == category.categoryId })
        } else {
            mTabSegment.setVisibility(View.GONE)
        }

        // The share prompt appears only when at least one book is finished and shareStatus is
        // exactly 0.
        if (finishCount > 0 && shareStatus == 0) {
            mShareContainer.setVisibility(View.VISIBLE)
            mShareTextView.setText("你读完了本榜单中的 ${finishCount} 本书")
            mShareTextView.setTextColor(fontColor)

            // If either bgColor or blurBgColor fails to parse, both fall back to the two default
            // resources, so the pair always comes from one source.
            val colors = try {
                intArrayOf(
                        Color.parseColor(category.ranklistCover?.bgColor ?: ""),
                        Color.parseColor(category.ranklistCover?.blurBgColor ?: ""))
            } catch (e: Exception) {
                intArrayOf(
                        o(context, R.color.bookstore_ranklist_default_bg1),
                        o(context, R.color.bookstore_ranklist_default_bg2)
                )
            }
            // The container uses a 0.09 alpha, a faint tint, while the button below uses 0.9 of
            // the same two colors.
            mShareContainerBg.colors = List(2) {
                c_2.setColorAlpha(colors[it], 0.09f)
            }.toIntArray()
            mShareButtonBg.colors = List(2) {
                c_2.setColorAlpha(colors[it], 0.9f)
            }.toIntArray()

            // Logged on each render that shows the share prompt, so repeated renders log again.
            OsslogCollect.logBookstore(OsslogDefine.BookStore.RankList_ShareMe_Exp, category.categoryId)
        } else {
            mShareContainer.setVisibility(View.GONE)
        }
    }

    /**
     * Compares ids by position, so order matters: [1, 2] against [2, 1] returns false. A size
     * mismatch returns false before any element is read.
     */
    private fun isSameWithLast(category: List<Category>): Boolean {
        if (lastSubCategories.size != category.size) {
            return false
        }

        repeat(lastSubCategories.size) { index ->
            if (lastSubCategories[index].categoryId != category[index].categoryId) {
                return false
            }
        }

        return true
    }
}
