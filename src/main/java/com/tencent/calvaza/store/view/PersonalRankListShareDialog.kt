/*
 * Builds a personal rank-list share picture: a layout with a full-size share image and a column of
 * the user's name, finished-book count, percentile and book titles. generateRankListInfoView
 * creates the views and stores them in lateinit fields, and afterInit and setLogoAndText then fill
 * them. A field read before generateRankListInfoView assigns it throws
 * UninitializedPropertyAccessException. The base dialog supplies imageFetcher, logoDrawable,
 * horizontalSpacing, currentImageLoaded and the bitmap, QR-code, logo and error helpers. The share
 * image is counted through currentImageLoaded before generateBitmap is called, and imageCount
 * reports 3.
 */
package com.tencent.calvaza.store.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.qmuiteam.qmui.d.g
import com.qmuiteam.qmui.d.o
import com.qmuiteam.qmui.d.r
import com.tencent.moai.diamond.resource.DataSource
import com.tencent.moai.diamond.target.ImageViewTarget
import com.tencent.calvaza.account.model.AccountManager
import com.tencent.calvaza.store.model.BookIntegration
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.store.model.RankListShare
import com.tencent.calvaza.ui.WRTextView
import com.tencent.calvaza.ui._WRConstraintLayout
import com.tencent.calvaza.util.WRUIUtil

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.cb
import org.jetbrains.anko.cd
import org.jetbrains.anko.cg
import org.jetbrains.annotations.NotNull
import org.jetbrains.annotations.Nullable

/**
 * The share data and book list come in through the constructor and are copied into properties in
 * init.
 */
class PersonalRankListShareDialog constructor(context: Context, category: Category, @NotNull rankListShare: RankListShare, @NotNull books: List<BookIntegration>) : BaseRankListSharePictureDialog(context, category) {

    @NotNull
    lateinit var rankListShare: RankListShare

    @NotNull
    lateinit var books: List<BookIntegration>

    private lateinit var mShareImageView: AppCompatImageView

    private lateinit var mNameTextView: TextView

    private lateinit var mBookReadInfoView: TextView

    private lateinit var mBookReadInfoSubView: TextView

    private lateinit var mBookTextView: TextView

    /**
     * These are public vars, so afterInit and setLogoAndText use whatever values they hold when
     * they run.
     */
    init {
        this.rankListShare = rankListShare
        this.books = books
    }

    /**
     * Creates the image and four text views and keeps each in its field. The text views get no
     * content here, only size, alpha and margins.
     */
    override fun generateRankListInfoView(): ViewGroup {

        return _WRConstraintLayout(context).apply {
            id = r.generateViewId()
            AppCompatImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
            }.let {
                mShareImageView = it
                // Constrained to all four parent edges. Because it is added first, the text column
                // added after it is drawn on top.
                addView(it, ConstraintLayout.LayoutParams(cb.AZ(), cb.AZ()).apply {
                    leftToLeft = 0
                    rightToRight = 0
                    topToTop = 0
                    bottomToBottom = 0
                })
            }
            // The column gets horizontalSpacing as its left and right margin.
            addView(_LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                // Spacer pushing the texts to the bottom
                addView(View(context), LinearLayout.LayoutParams(cb.AZ(), 0).apply {
                    weight = 1.0f
                })

                // Name line at 28sp. afterInit fills it only when a logged-in account has a user
                // name.
                addView(WRTextView(context).apply {
                    textSize = 28.0f
                }.let {
                    mNameTextView = it
                    return@let it
                }, LinearLayout.LayoutParams(cb.Ba(), cb.Ba()).apply {
                    bottomMargin = cd.E(context, 16)
                })

                // Receives the finished-book sentence in setLogoAndText.
                addView(WRTextView(context).apply {
                    textSize = 15.0f
                }.let {
                    mBookReadInfoView = it
                    return@let it
                }, LinearLayout.LayoutParams(cb.Ba(), cb.Ba()).apply {
                    bottomMargin = cd.E(context, 4)
                })

                // Receives the percentile sentence in setLogoAndText.
                addView(WRTextView(context).apply {
                    textSize = 15.0f
                }.let {
                    mBookReadInfoSubView = it
                    return@let it
                }, LinearLayout.LayoutParams(cb.Ba(), cb.Ba()).apply {
                    bottomMargin = cd.E(context, 16)
                })

                // Book-title line at 75% opacity. afterInit hides it when the joined titles are
                // empty.
                addView(WRTextView(context).apply {
                    textSize = 12.0f
                    alpha = 0.75f
                    cg.a(this, true)
                }.let {
                    mBookTextView = it
                    return@let it
                }, LinearLayout.LayoutParams(cb.Ba(), cb.Ba()).apply {
                    bottomMargin = cd.E(context, 50)
                })
            }, ConstraintLayout.LayoutParams(cb.AZ(), cb.Ba()).apply {
                leftMargin = horizontalSpacing
                rightMargin = horizontalSpacing
            })
        }
    }

    private fun getShareImageView() {
        // Loads the full-size shareImage into the image view. A successful render adds one to
        // currentImageLoaded before generateBitmap runs, and a failure calls showErrorInfo and
        // then returns the base class's result.
        imageFetcher.getOriginal(rankListShare.shareImage, object : ImageViewTarget(mShareImageView) {
            override fun renderBitmap(bitmap: Bitmap?, @Nullable dataSource: DataSource?) {
                super.renderBitmap(bitmap, dataSource)
                currentImageLoaded += 1
                generateBitmap()
            }

            override fun onErrorAccept(e: Throwable?): Boolean {
                showErrorInfo()
                return super.onErrorAccept(e)
            }
        })
    }

    /**
     * Starts the share-image load, calls renderQRCode, fills and colours the texts, calls
     * getLogoImage, then sets the name.
     */
    override fun afterInit() {
        getShareImageView()
        renderQRCode()
        // Two books titled "A" and "B" give "A / B". An empty list gives "", which sets the view
        // to GONE.
        val bookNames = ArrayList<String?>(books.size)
        for (book in books) {
            bookNames.add(book.getTitle())
        }
        mBookTextView.setText(bookNames.joinToString(" / "))
        mBookTextView.visibility = if (TextUtils.isEmpty(mBookTextView.text)) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // Color.parseColor throws IllegalArgumentException for an unknown colour string. All four
        // calls parse the same value, so either every view is recoloured or none is.
        try {
            mBookTextView.setTextColor(Color.parseColor(rankListShare.titleColor))
            mBookReadInfoView.setTextColor(Color.parseColor(rankListShare.titleColor))
            mBookReadInfoSubView.setTextColor(Color.parseColor(rankListShare.titleColor))
            mNameTextView.setTextColor(Color.parseColor(rankListShare.titleColor))
        } catch (e: IllegalArgumentException) {

        }
        getLogoImage()
        // If there is no account or no name, the name view's text is left unchanged.
        val account = AccountManager.getInstance().getCurrentLoginAccount()
        val name = account?.getUserName()
        if (name != null) {
            mNameTextView.setText(name)
        }

    }

    /**
     * Runs the base step first, then passes logoDrawable and the parsed titleColor to g.c. A bad
     * colour skips only that call, and both reading texts are still set.
     */
    override fun setLogoAndText() {
        super.setLogoAndText()
        try {
            g.c(logoDrawable, Color.parseColor(rankListShare.titleColor))
        } catch (e: IllegalArgumentException) {

        }

        mBookReadInfoView.setText(getReadingBookInfo(rankListShare.finishCount))
        // With ratio 85 the parts are "超过 ", "85%" and " 书友", at size factor 1.0.
        mBookReadInfoSubView.setText(WRUIUtil.getDinWithSizeCharSequence("超过 ", "${ rankListShare.ratio }%", " 书友", 1.0f))
    }


    /**
     * Joins the o.a result, built from "在", logoDrawable and two spacings, with the count
     * sentence. For example, finishCount 12 ends in " 榜单中读完 12 本书".
     */
    private fun getReadingBookInfo(finishCount: Int): CharSequence {
        return TextUtils.concat(
                o.a(false,
                        cd.E(context, 4),
                        "在",
                        logoDrawable,
                        cd.E(context, 2)),
                WRUIUtil.getDinWithSizeCharSequence(" 榜单中读完 ", finishCount.toString(), " 本书", 1.0f))
    }

    /**
     * A fixed value returned to the base class. In this file, only the share image's render
     * increments currentImageLoaded.
     */
    override val imageCount: Int
        get() = 3
}
