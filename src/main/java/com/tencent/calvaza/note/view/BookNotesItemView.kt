package com.tencent.calvaza.note.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.alibaba.fastjson.JSON
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.imgloader.BitmapTarget
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.model.customize.PencilNote
import com.tencent.calvaza.model.customize.RatingDetail
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.noteservice.domain.BookMarkNote
import com.tencent.calvaza.noteservice.domain.Note
import com.tencent.calvaza.noteservice.domain.ReviewNote
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.emojicon.EmojiconTextView
import com.tencent.calvaza.util.WRUIUtil

import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.modifyLinearLayoutParams

/**
 * Renders one note row. render hides the optional children, fills them through the review or
 * bookmark branch, applies line limits kept by the listener, and then sets the bottom divider.
 * After each draw, onDraw reports the measured line counts back to the listener so it can store
 * them per note id. renderCheckBox switches the row into edit mode, and edit mode stops that
 * reporting.
 */
open class BookNotesItemView(context: Context) : _QMUILinearLayout(context), BookNotesRender, BookNotesItemViewRender {
    /**
     * getLineCount and onLineCountConfirm have no default body, so every listener must implement
     * them. The click and long-click hooks default to doing nothing and returning false.
     */
    interface Listener {
        /**
         * Returns null when no limits are stored for the note. Otherwise index 0 is the content
         * view's maxLines and index 1 is the quote view's maxLines, so the array needs at least
         * two elements.
         */
        fun getLineCount(noteId:Int): IntArray?
        fun onLineCountConfirm(noteId: Int, contentLineCount: Int, quoteLineCount: Int)
        fun clickQueue(position:Int, note: Note) {}
        fun onLongClick(position: Int): Boolean {
            return false
        }

        fun clickContent(position: Int, note: Note) {}
    }
    var listener:Listener? = null
    /**
     * Set only by renderCheckBox. While it is true, onDraw skips onLineCountConfirm.
     */
    private var inEditMode = false

    /**
     * Left inset of the bottom divider passed to updateBottomDivider. Subclasses can override it
     * to line the divider up with their own icon column.
     */
    protected open fun getBottomSeparatorLeftPadding(): Int {
        return this.context.dip(56)
    }

    /**
     * Used both as the row's right padding in init and as the divider's right inset in render, so
     * the content and the divider end at the same edge.
     */
    private fun getContentRightPadding(): Int {
        return context.dip(20)
    }


    protected val mRatingTitleView by bindView<TextView>(R.id.book_notes_item_rating_title)
    protected val mContentView by bindView<TextView>(R.id.book_notes_item_content)
    protected val mQuoteView by bindView<EmojiconTextView>(R.id.book_notes_item_quote)
    protected val mCheckBox by bindView<CheckBox>(R.id.book_notes_item_checkbox)
    protected val mIconView: ImageView by bindView(R.id.book_notes_item_icon)

    protected val mPencilNoteView by bindView<ShapeableImageView>(R.id.book_notes_item_note_view)

    protected val mPencilNoteBgView by bindView<QMUIFrameLayout>(R.id.book_notes_item_note_container)


    protected val mPencilNoteContainer by bindView<LinearLayout>(R.id.book_notes_note_container)

    /**
     * Holds the content and quote maxLines exactly as the inflated layout set them. render
     * restores these values whenever the listener has no stored limits.
     */
    private lateinit var mOriginalMaxLineCounts:IntArray

    protected var mCheckboxCheckedDrawable: Drawable? = null
    protected var mCheckboxNormalDrawable: Drawable? = null

    /**
     * Inflation must come first, because every bindView field refers to a view inside the inflated
     * layout.
     */
    init {
        LayoutInflater.from(context).inflate(layoutResId(), this, true)
        setPadding(context.dip(20), context.dip(14), getContentRightPadding(), context.dip(16))
        orientation = HORIZONTAL
        FontSizeManager.fontAdaptive(mContentView) {
            textSize = FontSizeManager.toFontSize(15f)
        }
        // The content view takes its drawable state from this row, so its color state list and
        // background follow the row's states.
        mContentView.isDuplicateParentStateEnabled = true
        mContentView.setTextColor(
            ContextCompat.getColorStateList(
                context,
                com.tencent.qbar.R.color.eink_s_normal_text_color
            )
        )
        mContentView.background = ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)
        mPencilNoteView.apply {
            this.shapeAppearanceModel = ShapeAppearanceModel.builder()
                .setAllCorners(CornerFamily.ROUNDED, mPencilNoteView.context.dip(10).toFloat()).build()
            scaleType = ImageView.ScaleType.FIT_CENTER
            adjustViewBounds = true
        }
        mPencilNoteBgView.apply {
            setBorderColor(Color.BLACK)
            setBorderWidth(1)
            this.radius = context.dip(10)
        }
        mPencilNoteContainer?.visibility = View.GONE
        FontSizeManager.fontAdaptive(mQuoteView) {
            textSize = FontSizeManager.toFontSize(15f)
        }
        mQuoteView.setTextColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.black))
        // Captured before any render call has changed maxLines, so the values are the layout's own
        // defaults.
        mOriginalMaxLineCounts = intArrayOf(mContentView.maxLines, mQuoteView.maxLines)
        mCheckboxCheckedDrawable = QMUIDrawableHelper.getVectorDrawable(
            context,
            R.drawable.icon_dialog_checkbox_muti_checked_hollowed
        )
        mCheckboxNormalDrawable = QMUIDrawableHelper.getVectorDrawable(
            context,
            com.tencent.calvaza.qr.R.drawable.icon_dialog_checkbox_muti_normal
        )
        // StateListDrawable picks the first state set that matches, and an empty set matches every
        // state. The checked entry therefore has to be added before the fallback, or the normal
        // drawable would always win.
        mCheckBox.background = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_checked), mCheckboxCheckedDrawable)
            addState(intArrayOf(), mCheckboxNormalDrawable)
        }
    }

    /**
     * Rows can be rendered again with a different note. Hiding every optional child first means
     * only the views the current branch turns on stay visible. The icon is not reset, because both
     * branches always set it.
     */
    private fun resetChildView() {
        mRatingTitleView?.let {
            it.visibility = View.GONE
        }
        mContentView?.let {
            it.visibility = View.GONE
        }
        mQuoteView?.let {
            it.visibility = View.GONE
        }
        mCheckBox?.let {
            it.visibility = View.GONE
        }
        mPencilNoteContainer?.let {
            it.visibility = View.GONE
        }
    }

    /**
     * Converts the review's star value to a level with RatingDetail.starToLevel. It then builds
     * the rating span with 4dp passed as the spacing argument. Subclasses can override it to
     * change how the rating looks.
     */
    protected open fun getRatingText(review: Review): CharSequence {
        val context = context
        val rating = RatingDetail.starToLevel(review.star)
        val ratingText = WRUIUtil.makeNewRatingSpan(context, rating, context.dip(4), false)
        return ratingText
    }

    /**
     * Reports the content and quote lineCount for the note in mNoteId after each draw. This lets
     * the listener remember how many lines each note took.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if(!inEditMode)
            listener?.onLineCountConfirm(mNoteId, mContentView.lineCount, mQuoteView.lineCount)

    }

    /**
     * Id of the note currently bound to this row. The asynchronous pencil-note callback compares
     * against it to detect that the row was rebound while the image loaded.
     */
    internal var mNoteId = 0
    override fun render(note: Note, position: Int, isLastInChapter: Boolean) {
        resetChildView()
        mNoteId = note.getId()
        // Every note that is not a ReviewNote is cast to BookMarkNote, and the cast throws for any
        // other Note subtype.
        when (note) {
            is ReviewNote -> renderReview(note)
            else -> renderBookMark(note as BookMarkNote)
        }
        // The listener's limits are applied after the branch has filled the views. For example,
        // [3, 1] limits content to three lines and the quote to one. Null restores the values
        // captured in init.
        val lineCounts = listener?.getLineCount(mNoteId)
        if(lineCounts != null){
            mContentView.maxLines = lineCounts[0]
            mQuoteView.maxLines = lineCounts[1]
        }else{
            mContentView.maxLines = mOriginalMaxLineCounts[0]
            mQuoteView.maxLines = mOriginalMaxLineCounts[1]
        }
        // A note that is last in its chapter gets a divider height of 0, which hides the divider.
        // Other notes use list_divider_height, inset left by getBottomSeparatorLeftPadding and
        // right by the content padding.
        updateBottomDivider(getBottomSeparatorLeftPadding(), getContentRightPadding(),
            if (isLastInChapter) 0 else context.dimen(com.tencent.qbar.R.dimen.list_divider_height),
            ContextCompat.getColor(context, com.tencent.qbar.R.color.divider))
    }

    /**
     * Type 1 gets the underline icon and every other type gets the bookmark icon. The content view
     * is shown only when markText has non-blank text, which is trimmed. Otherwise it stays hidden
     * from resetChildView.
     */
    protected open fun renderBookMark(bookMarkNote: BookMarkNote) {
        val type = bookMarkNote.type
        // type 1 is an underline mark
        if (type == 1) {
            setUnderlineIcon(mIconView)
        } else {
            setBookMarkIcon(mIconView)
        }
        val content = bookMarkNote.markText
        if (!content.isNullOrBlank()) {
            mContentView.text = content.trim()
            mContentView?.let {
                it.visibility = View.VISIBLE
            }
        }
    }
    /**
     * show also sets inEditMode, so the checkbox and the stopped line-count reporting always
     * change together.
     */
    override fun renderCheckBox(show:Boolean,
                                checked: Boolean){
        mCheckBox.let {
            it.visibility = if(show)View.VISIBLE else View.GONE
            it.isChecked = checked
        }
        inEditMode = show
    }

    /**
     * Only type 7 takes the quote branch, which shows just abs in the content view. All other
     * types show an optional star rating, the content, abs in the quote view, and an optional
     * pencil-note image.
     */
    protected open fun renderReview(reviewNote: ReviewNote) {
        val type = reviewNote.type
        // type 7 is rendered as a quote, type 4 may carry a star rating
        if (type == 7) {
            setQuoteIcon(mIconView)
            val abs = reviewNote.abs
            if (!abs.isNullOrBlank()) {
                mContentView.text = abs.trim()
                mContentView?.let {
                    it.visibility = View.VISIBLE
                }
            }
        } else {
            setReviewIcon(mIconView)
            if (type == 4 && reviewNote.star > 0) {
                mRatingTitleView.text = getRatingText(reviewNote)
                mRatingTitleView?.let {
                    it.visibility = View.VISIBLE
                }
            }
            val content = reviewNote.content
            if (!content.isNullOrBlank()) {
                mContentView.text = content.trim()
                mContentView?.let {
                    it.visibility = View.VISIBLE
                }
            }
            val abs = reviewNote.abs
            if (!abs.isNullOrBlank()) {
                mQuoteView.maxLines = 2
                mQuoteView.text = abs.trim()
                mQuoteView?.let {
                    it.visibility = View.VISIBLE
                }
            }

            // The pencil note is a JSON string parsed into PencilNote with fastjson. Any exception
            // during parsing yields null, and null keeps the container hidden.
            val pencilNoteStr = reviewNote.pencilNote
            if (!pencilNoteStr.isNullOrEmpty()) {
                val pencilNote = try {
                    JSON.parseObject(reviewNote.pencilNote, PencilNote::class.java)
                } catch (e: Exception) {
                    null
                }
                if (pencilNote != null) {
                    val imageUrl = pencilNote.imageUrl
                    // The bitmap arrives asynchronously, possibly after render has bound this row
                    // to another note. That is why the callback checks the note id before touching
                    // any view.
                    WRImgLoader.with(context).asBitmap().load(imageUrl).into(object : BitmapTarget() {

                        override fun renderBitmap(bitmap: Bitmap) {
                            // the view may have been rebound to another note while loading
                            if (imageUrl == pencilNote.imageUrl && mNoteId == reviewNote.id) {
                                mPencilNoteContainer?.let {
                                    it.visibility = View.VISIBLE
                                }
                                mPencilNoteView.setImageBitmap(bitmap)
                                // A landscape bitmap, for example 400x300, gives the background
                                // view layout weight 3. A portrait or square one, for example
                                // 300x400 or 300x300, gives weight 1.
                                if (bitmap.width>bitmap.height){
                                    mPencilNoteBgView.modifyLinearLayoutParams {
                                        weight = 3f
                                    }
                                }else{
                                    mPencilNoteBgView.modifyLinearLayoutParams {
                                        weight = 1f
                                    }
                                }
                            }
                        }

                        // The placeholder is ignored, so the container stays hidden until a bitmap
                        // is delivered.
                        override fun renderPlaceHolder(holder: Drawable?) {
                        }
                    })
                } else {
                    mPencilNoteContainer?.let{
                        it.visibility = View.GONE
                    }
                }


            } else {
                mPencilNoteContainer?.let{
                    it.visibility = View.GONE
                }
            }
        }
    }

    /**
     * The icon setters are open so subclasses can swap the drawables without touching the branch
     * logic.
     */
    protected open fun setBookMarkIcon(iconView: ImageView) {
        iconView.setImageResource(com.tencent.calvaza.eink.R.drawable.icon_note_bookmark)
    }

    protected open fun setReviewIcon(iconView: ImageView) {
        iconView.setImageResource(com.tencent.calvaza.eink.R.drawable.icon_note_review)
    }

    protected open fun setQuoteIcon(iconView: ImageView) {
        iconView.setImageResource(com.tencent.calvaza.eink.R.drawable.icon_note_quote)
    }

    protected open fun setUnderlineIcon(iconView: ImageView) {
        iconView.setImageResource(R.drawable.icon_note_underline)
    }

    /**
     * Called from init while the superclass is still being constructed. An override must therefore
     * not read fields of its own subclass, because they are not yet initialized.
     */
    protected open fun layoutResId(): Int {
        return R.layout.book_notes_item_view
    }

}
