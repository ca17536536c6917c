/*
 * Builds one review detail header layout that stacks an optional pencil-note image, a book info
 * block, the inherited time layout and a thin divider inside a ConstraintLayout. render passes the
 * review to the superclass and the book info view. It then parses the review's pencilNote JSON and
 * loads the note image asynchronously. When the bitmap arrives, the view shows it, and the
 * bitmap's aspect ratio sets how much of the row the image frame takes against a transparent
 * spacer. Taps on the book info view and on the image go to the shared ReviewDetailViewCallback.
 */
package com.tencent.calvaza.review.detail.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

import com.alibaba.fastjson.JSON
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.imgloader.BitmapTarget
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.model.customize.PencilNote
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.review.model.ReviewWithExtra

import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.modifyLinearLayoutParams
import org.jetbrains.anko.wrapContent

class NormalWithBookTopBottomView(
        context: Context,
        callback: ReviewDetailViewCallback
) : RichReviewDetailTopBottomView(context, callback), ReviewDetailBookInfoView.ActionListener {
    /**
     * Book info block. Setting this view as its listener sends quote and book taps to
     * onClickBookContentQuote and onClickBookInfo below.
     */
    private val infoView = ReviewDetailBookInfoView(context).also {
        it.id = QMUIViewHelper.generateViewId()
        it.listener = this
    }

    /**
     * Image view with 10dp rounded corners. It stays hidden until a pencil-note bitmap has loaded.
     */
    internal val mPencilNoteView = ShapeableImageView(context).also {
        it.shapeAppearanceModel = ShapeAppearanceModel.builder()
            .setAllCorners(CornerFamily.ROUNDED, it.dip(10).toFloat())
            .build()
    }
    /**
     * Bordered frame with the same 10dp radius as the image it wraps. renderBitmap changes its
     * LinearLayout weight once the bitmap's shape is known.
     */
    internal val mPencilNoteViewBg = QMUIFrameLayout(context).also {
        it.id = QMUIViewHelper.generateViewId()
        it.borderColor = Color.BLACK
        it.borderWidth = 1
        it.radius = it.dip(10)
    }

    /**
     * Horizontal row that holds the image frame and the spacer. Its 24dp bottom padding keeps the
     * note apart from the info view below it.
     */
    private val mPencilNoteViewContainer = QMUILinearLayout(context).also {
        it.id = QMUIViewHelper.generateViewId()
        it.setBackgroundColor(0)
        it.setPadding(0, 0, 0, it.dip(24))
    }

    /**
     * Transparent spacer with weight 1 that takes the row width the image frame leaves free.
     */
    private val mWeightView = View(context).also {
        it.id = QMUIViewHelper.generateViewId()
        it.setBackgroundColor(0)
    }

    /**
     * Divider 10dp tall, filled with translucent black and placed under the time layout.
     */
    private val mBottomDivider = QMUILinearLayout(context).also {
        it.id = QMUIViewHelper.generateViewId()
        it.setBackgroundColor(Color.parseColor("#1A000000"))
    }

    /**
     * Does nothing while mReview is null.
     */
    override fun onClickBookContentQuote() {
        mReview?.let {
            this.callback.gotoBookReader(it)
        }
    }

    override fun onClickBookInfo(book: Book) {
        this.callback.gotoBookDetail(book)
    }

    override fun refreshFontSize(fontSizeFollowReader: Int) {
        super.refreshFontSize(fontSizeFollowReader)
        infoView.refreshFontSize(fontSizeFollowReader)
    }

    override fun render(reviewWithExtra: ReviewWithExtra) {
        super.render(reviewWithExtra)
        // The flag is true only when the review has non-empty text content.
        infoView.render(reviewWithExtra, !reviewWithExtra.content.isNullOrEmpty())

        fun renderPencilNote(){
            // A null or empty note hides the image and starts no load.
            if (reviewWithExtra.pencilNote.isNullOrEmpty()) {
                mPencilNoteView.isVisible = false
            } else {
                // Malformed JSON gives null instead of throwing, so it is handled the same as
                // having no note.
                val pencilNote = try {
                    JSON.parseObject(reviewWithExtra.pencilNote, PencilNote::class.java)
                } catch (ex: Exception) {
                    null
                }
                if (pencilNote != null) {
                    val imageUrl = pencilNote.imageUrl
                    // The load is asynchronous. The placeholder callback is empty, so the image
                    // view keeps what it shows until the bitmap arrives.
                    WRImgLoader.with(context).asBitmap().load(imageUrl).into(object : BitmapTarget() {
                        override fun renderPlaceHolder(drawable: Drawable?) {

                        }
                        override fun renderBitmap(bitmap: Bitmap) {
                            if (imageUrl == pencilNote.imageUrl) {
                                mPencilNoteView.isVisible = true
                                mPencilNoteView.setImageBitmap(bitmap)
                                // if image's width greater then height, mPencilNoteViewBg's weight set to 3f, else 1f
                                if (bitmap.width > bitmap.height) {
                                    (mPencilNoteViewBg).modifyLinearLayoutParams {
                                        // A 1200x800 bitmap gives weights 3:1 against the spacer,
                                        // so the frame takes 3/4 of the row width. An 800x1200 or
                                        // square bitmap gives 1:1, which is half the row.
                                        weight = 3f
                                    }
                                } else {
                                    (mPencilNoteViewBg).modifyLinearLayoutParams {
                                        weight = 1f
                                    }
                                }
                            }
                        }

                    })
                } else {
                    // A parse failure hides the image just as a missing note does.
                    mPencilNoteView.isVisible = false
                }

            }
        }
        // Runs once on every render, so each new review updates the note image.
        renderPencilNote()
    }

    init {
        // Clears padding so only the children's own margins and constraints set the spacing.
        setPadding(0, 0, 0, 0)
        mPencilNoteView.id = QMUIViewHelper.generateViewId()
        mPencilNoteView.scaleType = ImageView.ScaleType.FIT_CENTER
        // With FIT_CENTER and adjustViewBounds, the image height follows the bitmap's aspect ratio
        // inside the width the weighted frame gets.
        mPencilNoteView.adjustViewBounds = true
        mPencilNoteView.isVisible = false
        mPencilNoteViewBg.addView(mPencilNoteView, FrameLayout.LayoutParams(wrapContent, wrapContent))

        // Both children have width 0 and weight 1, so they split the row evenly until a loaded
        // bitmap changes the frame's weight.
        mPencilNoteViewContainer.addView(mPencilNoteViewBg, LinearLayout.LayoutParams(0, wrapContent).also {
            it.weight = 1f
        })
        mPencilNoteViewContainer.addView(mWeightView, LinearLayout.LayoutParams(0, wrapContent).also {
            it.weight = 1f
        })

        addView(mPencilNoteViewContainer, ConstraintLayout.LayoutParams(0, wrapContent).also {
            // The left and right margins both come from the review_detail_padding_horizontal
            // dimension, so the note row is inset equally on each side.
            it.rightMargin = context.resources.getDimensionPixelSize(R.dimen.review_detail_padding_horizontal)
            it.leftMargin = it.rightMargin
            it.alignParentHor()
            it.topToTop = constraintParentId // first view place on top
        })

        addView(infoView, ConstraintLayout.LayoutParams(0, wrapContent).also {
            it.alignParentHor()
            it.topToBottom = mPencilNoteViewContainer.id // at last after pencilNoteViewContainer. make sure, pencilNoteView place on the top
        })

        adjustTimeTopId(infoView.id)
        resetTimeBottomId()

        addView(mBottomDivider, ConstraintLayout.LayoutParams(matchParent, dip(10)).also {
            it.alignParentHor()
            // Constrained to the bottom of the inherited timeLayout, so the divider sits below the
            // time row.
            it.topToBottom = timeLayout.id
        })

        // Taps are forwarded only when the image holds a BitmapDrawable with a non-null bitmap.
        // Taps before any image has loaded do nothing.
        mPencilNoteViewContainer.onClick {
            val drawable = mPencilNoteView.drawable
            (drawable as? BitmapDrawable)?.let {
                val bitmap = it.bitmap
                bitmap?.let {
                    callback.onClickImage(it)
                }
            }
        }

    }
}
