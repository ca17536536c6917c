/*
 * Builds a share picture for a ranking category: a dark gradient card with a header image, up to
 * six numbered book rows, a fading mask at the bottom and a corner logo. generateRankListInfoView
 * creates the views and the books adapter, so it has to run before afterInit, which relies on
 * those lateinit fields. afterInit starts the image loads, paints the card background and fills
 * the list. Each image that renders increments the shared currentImageLoaded counter and calls
 * generateBitmap, while imageCount states how many loads to expect.
 */
package com.tencent.calvaza.store.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.d.r
import com.qmuiteam.qmui.widget.n
import com.tencent.moai.diamond.resource.DataSource
import com.tencent.moai.diamond.target.ImageViewTarget
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.store.model.BookIntegration
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.store.model.RankListCover
import com.tencent.calvaza.ui.WRTextView
import com.tencent.calvaza.ui.WRTypeFaceDinMediumTextView
import com.tencent.calvaza.ui._WRConstraintLayout
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRLog

import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class RankListShareDialog(context: Context, category: Category, books: List<BookIntegration>) : BaseRankListSharePictureDialog(context, category) {
    private lateinit var mBookListViewGroup: LinearLayout
    private lateinit var mMaskView: View
    private lateinit var mRankImageView: AppCompatImageView
    private lateinit var mLogo: AppCompatImageView
    private lateinit var mAdapter: BooksAdapter
    private val allBgColor = "#1B1E2A"
    private val allBlurBgColor = "#282C3B"
    /**
     * The "all" category always uses the fixed palette; any other category takes its colors from
     * its cover, and either cover value may be null.
     */
    private var bgColor: String? = if (category.categoryId == "all") allBgColor else category.ranklistCover.detailBgColor
    private var blurBgColor: String? = if (category.categoryId == "all") allBlurBgColor else category.ranklistCover.detailBlurBgColor

    /**
     * Only the first six entries are shown; afterInit reads this list when it fills the adapter.
     */
    var books: List<BookIntegration> = books

    /**
     * Each non-null cover field adds one image to wait for; getRankLogo and getCalvaZaLogo bump
     * currentImageLoaded once each when their logo renders.
     */
    override val imageCount: Int
        get() {
            // The count starts at 1 before any cover field is checked; with tinycode,
            // detailShareLogo and detailShareHeader all set it comes to 4.
            var count = 1
            val cover: RankListCover = category.ranklistCover
            if (cover.tinycode != null) {
                count++
            }
            // CalvaZa logo
            if (cover.detailShareLogo != null) {
                count++
            }
            // rank logo
            if (cover.detailShareHeader != null) {
                count++
            }
            return count
        }

    override fun generateRankListInfoView(): ViewGroup {
        return context.relativeLayout {
            id = r.generateViewId()
            verticalLayout {
                // The header image keeps its aspect ratio through adjustViewBounds and sits 86dp
                // below the top of the card.
                mRankImageView = ankoView({ AppCompatImageView(it) }, 0) {
                    id = r.generateViewId()
                    adjustViewBounds = true
                }.lparams(wrapContent, wrapContent) {
                    topMargin = dip(86)
                }
                // With a height of 0 and weight 1, the book list takes all the vertical space left
                // below the header image.
                mBookListViewGroup = verticalLayout {

                }.lparams(matchParent, 0) {
                    weight = 1f
                    topMargin = dip(43)
                }
            }.lparams(matchParent, matchParent) {
                leftMargin = horizontalSpacing
                rightMargin = horizontalSpacing
            }

            // The mask is added after the list, so RelativeLayout draws it on top. Its gradient
            // goes from transparent to the blur color, which fades out the lowest 356dp of the
            // list.
            mMaskView = view {
                val drawable = GradientDrawable()
                drawable.orientation = GradientDrawable.Orientation.TOP_BOTTOM
                try {
                    // If the blur color does not parse, the error is logged and the background is
                    // still set, just without these gradient colors.
                    drawable.colors = intArrayOf(Color.TRANSPARENT, Color.parseColor(blurBgColor))
                } catch (e: Exception) {
                    WRLog.log(Log.ERROR, "RankDialog", "parseColor error", e)
                }
                background = drawable
            }.lparams(matchParent, dip(356)) {
                alignParentBottom()
            }
            // The logo is pinned 28dp by 120dp at the bottom-right corner, 48dp up from the
            // bottom, on top of the mask.
            mLogo = ankoView({ AppCompatImageView(it) }, 0) {
                adjustViewBounds = true
            }.lparams(dip(28), dip(120)) {
                alignParentRight()
                alignParentBottom()
                rightMargin = horizontalSpacing
                bottomMargin = dip(48)
            }
        }.also {
            // The adapter is created here because mBookListViewGroup has only now been assigned
            // inside the layout block.
            mAdapter = BooksAdapter(it.context, mBookListViewGroup)
        }
    }

    override fun afterInit() {
        // All image loads start before the background is painted and the list is filled; they
        // finish later through their callbacks.
        getRankLogo()
        getLogoImage()
        getCalvaZaLogo()
        renderQRCode()
        val mContentView = mContentView

        val drawable = GradientDrawable()
        drawable.orientation = GradientDrawable.Orientation.TOP_BOTTOM
        try {
            // A null color falls back to the "all" palette. An unparseable value is logged, and
            // the content view still gets the gradient without those colors.
            drawable.colors = intArrayOf(Color.parseColor(bgColor ?: allBgColor), Color.parseColor(blurBgColor ?: allBlurBgColor))
        } catch (e: Exception) {
            WRLog.log(Log.ERROR, "RankDialog", "parseColor error", e)
        }
        mContentView.background = drawable
        // Clearing first means rows from an earlier call are not kept when this runs again.
        mAdapter.clear()
        // Math.min caps the list: ten books give six rows, two books give two rows, and an empty
        // list gives none.
        for (i in 0 until Math.min(books.size, 6)) {
            mAdapter.addItem(books[i])
        }
        mAdapter.setup()

    }

    private fun getRankLogo() {
        val imgUrl = category.ranklistCover.detailShareHeader
        // A null or empty header URL skips the load, so this image never increments
        // currentImageLoaded.
        if (imgUrl.isNullOrEmpty()) {
            return
        }
        imageFetcher
                .getOriginal(imgUrl,
                        object : ImageViewTarget(mRankImageView) {
                            override fun renderBitmap(bitmap: Bitmap, dataSource: DataSource) {
                                super.renderBitmap(bitmap, dataSource)
                                // The counter is incremented before generateBitmap so that this
                                // image counts in that call.
                                currentImageLoaded++
                                generateBitmap()
                            }

                            override fun onErrorAccept(e: Throwable?): Boolean {
                                // A failed load shows the error info and does not increment
                                // currentImageLoaded.
                                showErrorInfo()
                                return super.onErrorAccept(e)
                            }
                        })
    }

    private fun getCalvaZaLogo() {
        val imgUrl = category.ranklistCover.detailShareLogo
        // The logo follows the same rule as the header: a null or empty URL means no load and no
        // increment.
        if (imgUrl.isNullOrEmpty()) {
            return
        }
        imageFetcher
                .getOriginal(imgUrl,
                        object : ImageViewTarget(mLogo) {
                            override fun renderBitmap(bitmap: Bitmap, dataSource: DataSource) {
                                super.renderBitmap(bitmap, dataSource)
                                currentImageLoaded++
                                generateBitmap()
                            }

                            override fun onErrorAccept(e: Throwable?): Boolean {
                                showErrorInfo()
                                return super.onErrorAccept(e)
                            }
                        })
    }

    /**
     * One book row: the rank label sits on the left, the title fills the space between the label
     * and the right padding, and the author sits under the title.
     */
    class BooksItemView(context: Context) : _WRConstraintLayout(context) {
        val mItem: TextView
        val mTitle: TextView
        val mAuthor: TextView

        init {
            // The 64dp right padding limits how wide the title and author can grow.
            setPadding(0, dip(9), dip(64), dip(9))
            mItem = ankoView({ WRTypeFaceDinMediumTextView(it) }, 0) {
                id = r.generateViewId()
                textSize = 18f
                textColor = UIUtil.ColorUtil.setColorAlpha(ContextCompat.getColor(context, R.color.config_color_white), 0.4f)
            }.lparams(dip(36), wrapContent) {
                leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                topMargin = dip(1)
            }
            mTitle = ankoView({ WRTextView(it) }, 0) {
                id = r.generateViewId()
                textSize = 18f
                textColor = ContextCompat.getColor(context, R.color.config_color_white)
                // The title can wrap onto several lines with 5dp of extra spacing; the author row
                // moves down with it because it is attached to the title's bottom.
                setLineSpacing(dip(5).toFloat(), 1f)
                singleLine = false
            }.lparams(0, wrapContent) {
                leftToRight = mItem.id
                rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                leftMargin = dip(4)
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            }

            mAuthor = ankoView({ WRTextView(it) }, 0) {
                textSize = 12f
                textColor = UIUtil.ColorUtil.setColorAlpha(ContextCompat.getColor(context, R.color.config_color_white), 0.4f)
            }.lparams(0, wrapContent) {
                topToBottom = mTitle.id
                leftToLeft = mTitle.id
                rightToRight = mTitle.id
                topMargin = dip(3)
            }
        }

        fun render(position: String, book: Book) {
            mItem.text = position
            mTitle.text = book.title
            mAuthor.text = book.author
        }
    }

    class BooksAdapter(var context: Context, parentView: ViewGroup) : n<Book, BooksItemView>(parentView) {

        override fun createView(parentView: ViewGroup): BooksItemView {
            return BooksItemView(context)
        }

        override fun bind(item: Book, view: BooksItemView, position: Int) {
            // The position is zero-based and has "0" added in front, so position 0 shows "01" and
            // position 5 shows "06"; the six-row cap keeps this at two digits.
            view.render("0" + (position + 1), item)
        }
    }
}
