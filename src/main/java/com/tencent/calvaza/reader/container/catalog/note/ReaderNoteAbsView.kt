/*
 * Builds a rounded, black-bordered card that shows a book's title, a reading-progress and
 * note-count line, a reading-time line and the book cover, and fills these in through render. Each
 * constructor creates the five child views first and then adds them with ConstraintLayout rules
 * that refer to one another's generated ids. The title and cover are set at once when render runs.
 * The two text lines are filled later, when the cursor's reading data arrives on the main thread
 * after being fetched on a background scheduler. Until that data arrives, or if it never does,
 * those lines keep whatever text they had before.
 */
package com.tencent.calvaza.reader.container.catalog.note

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView

import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.bookcover.BookCoverView
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRLog

import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sp
import org.jetbrains.anko.wrapContent

import rx.android.schedulers.AndroidSchedulers

class ReaderNoteAbsView: QMUIConstraintLayout {
    /**
     * Tag passed to WRLog when fetching reading data fails in render.
     */
    private val TAG = "ReaderNoteAbsView"
    private val bookTitleView: WRTextView
    private val bookNoteIconView: AppCompatImageView
    private val bookTimeIconView: AppCompatImageView
    private val bookNoteView: WRTextView
    private val bookTimeView: WRTextView
    private val bookCoverView: BookCoverView
    /**
     * Size of the enlarged span parts in both text lines: 13 is passed through
     * FontSizeManager.toFontSize and then converted with sp. As a val it is computed once per
     * instance, so it does not follow later changes made by FontSizeManager.
     */
    private val mProgressBigSize = sp(FontSizeManager.toFontSize(13f))

    /**
     * Constructor for creating the view in code. All three constructors repeat the same setup, so
     * any change to the children or their constraints must be copied into each of them.
     */
    constructor(context: Context): super(context){
        // Title is bold, limited to one line and ends with an ellipsis when too long. Its 19f size
        // is set inside FontSizeManager.fontAdaptive, as are the two 13f rows.
        bookTitleView = WRTextView(context).apply {
            id = QMUIViewHelper.generateViewId()
            typeface = Typeface.DEFAULT_BOLD
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            FontSizeManager.fontAdaptive(this) {
                textSize = 19f
            }
        }
        // Arrow icon placed in front of the progress and note-count line.
        bookNoteIconView = AppCompatImageView(context).apply {
            id = QMUIViewHelper.generateViewId()
            setImageResource(R.drawable.icon_note_arrow)
        }
        // Icon placed in front of the reading-time line.
        bookTimeIconView = AppCompatImageView(context).apply {
            id = QMUIViewHelper.generateViewId()
            setImageResource(R.drawable.icon_note_data)
        }
        bookNoteView = WRTextView(context).apply {
            id = QMUIViewHelper.generateViewId()
            typeface = Typeface.DEFAULT_BOLD
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            FontSizeManager.fontAdaptive(this) {
                textSize = 13f
            }
        }
        bookTimeView = WRTextView(context).apply {
            id = QMUIViewHelper.generateViewId()
            typeface = Typeface.DEFAULT_BOLD
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            FontSizeManager.fontAdaptive(this) {
                textSize = 13f
            }
        }
        // adjustViewBounds lets the cover's width follow the image's aspect ratio under the fixed
        // 88dp height set below.
        bookCoverView = BookCoverView(context).apply {
            id = QMUIViewHelper.generateViewId()
            coverView.adjustViewBounds = true
        }
        // Card look: 16dp corner radius, 1dp black border and 20dp padding on every side, so no
        // child touches the border.
        setRadius(dip(16))
        setBorderWidth(dip(1))
        setBorderColor(Color.BLACK)
        setPadding(dip(20), dip(20), dip(20), dip(20))
        // Default size is full width and content height. A parent that adds this view with its own
        // LayoutParams replaces these.
        layoutParams = ViewGroup.LayoutParams(matchParent, wrapContent)
        // Title spans from the parent's left edge to 20dp short of the cover. horizontalBias 0
        // keeps it left-aligned, and constrainedWidth caps a wrap_content width at that gap so the
        // end ellipsis can appear.
        addView(bookTitleView, LayoutParams(wrapContent, wrapContent).apply {
            topToTop = constraintParentId
            leftToLeft = constraintParentId
            rightToLeft = bookCoverView.id
            rightMargin = dip(20)
            horizontalBias = 0f
            constrainedWidth = true
            topMargin = dip(6)
        })
        // Top and bottom are tied to the note text, which centers the icon vertically on that
        // line. This works even though the text view is added after it, because every id was
        // already generated when the children were created.
        addView(bookNoteIconView, LayoutParams(wrapContent, wrapContent).apply {
            leftToLeft = bookTitleView.id
            topToTop = bookNoteView.id
            bottomToBottom = bookNoteView.id
        })
        // Sits 8dp below the title and starts 6dp right of its icon. The same right-side cap
        // against the cover keeps long text ellipsized instead of running under the cover.
        addView(bookNoteView, LayoutParams(wrapContent, wrapContent).apply {
            topToBottom = bookTitleView.id
            leftToRight = bookNoteIconView.id
            rightToLeft = bookCoverView.id
            rightMargin = dip(20)
            horizontalBias = 0f
            constrainedWidth = true
            topMargin = dip(8)
            leftMargin = dip(6)
        })
        // Centered vertically on the time text and aligned with the title's left edge, like the
        // note icon.
        addView(bookTimeIconView, LayoutParams(wrapContent, wrapContent).apply {
            leftToLeft = bookTitleView.id
            topToTop = bookTimeView.id
            bottomToBottom = bookTimeView.id
        })
        // Third row, 8dp below the progress line, with the same width cap as the rows above.
        addView(bookTimeView, LayoutParams(wrapContent, wrapContent).apply {
            topToBottom = bookNoteView.id
            leftToRight = bookTimeIconView.id
            rightToLeft = bookCoverView.id
            rightMargin = dip(20)
            horizontalBias = 0f
            constrainedWidth = true
            topMargin = dip(8)
            leftMargin = dip(6)
        })
        // Cover is 88dp tall and centered vertically against the right edge. A card whose text
        // column is shorter than that takes its height from the cover.
        addView(bookCoverView, LayoutParams(wrapContent, dip(88)).apply {
            topToTop = constraintParentId
            bottomToBottom = constraintParentId
            rightToRight = constraintParentId
        })
    }

    /**
     * Constructor used when inflating from XML. The attributes are only handed to the superclass,
     * and the children are built exactly as in the code-only constructor.
     */
    constructor(context: Context, attrs: AttributeSet): super(context, attrs){
        bookTitleView = WRTextView(context).apply {
            id = QMUIViewHelper.generateViewId()
            typeface = Typeface.DEFAULT_BOLD
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            FontSizeManager.fontAdaptive(this) {
                textSize = 19f
            }
        }
        bookNoteIconView = AppCompatImageView(context).apply {
            id = QMUIViewHelper.generateViewId()
            setImageResource(R.drawable.icon_note_arrow)
        }
        bookTimeIconView = AppCompatImageView(context).apply {
            id = QMUIViewHelper.generateViewId()
            setImageResource(R.drawable.icon_note_data)
        }
        bookNoteView = WRTextView(context).apply {
            id = QMUIViewHelper.generateViewId()
            typeface = Typeface.DEFAULT_BOLD
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            FontSizeManager.fontAdaptive(this) {
                textSize = 13f
            }
        }
        bookTimeView = WRTextView(context).apply {
            id = QMUIViewHelper.generateViewId()
            typeface = Typeface.DEFAULT_BOLD
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            FontSizeManager.fontAdaptive(this) {
                textSize = 13f
            }
        }
        bookCoverView = BookCoverView(context).apply {
            id = QMUIViewHelper.generateViewId()
            coverView.adjustViewBounds = true
        }
        setRadius(dip(16))
        setBorderWidth(dip(1))
        setBorderColor(Color.BLACK)
        setPadding(dip(20), dip(20), dip(20), dip(20))
        layoutParams = ViewGroup.LayoutParams(matchParent, wrapContent)
        addView(bookTitleView, LayoutParams(wrapContent, wrapContent).apply {
            topToTop = constraintParentId
            leftToLeft = constraintParentId
            rightToLeft = bookCoverView.id
            rightMargin = dip(20)
            horizontalBias = 0f
            constrainedWidth = true
            topMargin = dip(6)
        })
        addView(bookNoteIconView, LayoutParams(wrapContent, wrapContent).apply {
            leftToLeft = bookTitleView.id
            topToTop = bookNoteView.id
            bottomToBottom = bookNoteView.id
        })
        addView(bookNoteView, LayoutParams(wrapContent, wrapContent).apply {
            topToBottom = bookTitleView.id
            leftToRight = bookNoteIconView.id
            rightToLeft = bookCoverView.id
            rightMargin = dip(20)
            horizontalBias = 0f
            constrainedWidth = true
            topMargin = dip(8)
            leftMargin = dip(6)
        })
        addView(bookTimeIconView, LayoutParams(wrapContent, wrapContent).apply {
            leftToLeft = bookTitleView.id
            topToTop = bookTimeView.id
            bottomToBottom = bookTimeView.id
        })
        addView(bookTimeView, LayoutParams(wrapContent, wrapContent).apply {
            topToBottom = bookNoteView.id
            leftToRight = bookTimeIconView.id
            rightToLeft = bookCoverView.id
            rightMargin = dip(20)
            horizontalBias = 0f
            constrainedWidth = true
            topMargin = dip(8)
            leftMargin = dip(6)
        })
        addView(bookCoverView, LayoutParams(wrapContent, dip(88)).apply {
            topToTop = constraintParentId
            bottomToBottom = constraintParentId
            rightToRight = constraintParentId
        })
    }
    /**
     * Constructor for inflation with a default style attribute, building the same children and
     * constraints again.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr){
        bookTitleView = WRTextView(context).apply {
            id = QMUIViewHelper.generateViewId()
            typeface = Typeface.DEFAULT_BOLD
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            FontSizeManager.fontAdaptive(this) {
                textSize = 19f
            }
        }
        bookNoteIconView = AppCompatImageView(context).apply {
            id = QMUIViewHelper.generateViewId()
            setImageResource(R.drawable.icon_note_arrow)
        }
        bookTimeIconView = AppCompatImageView(context).apply {
            id = QMUIViewHelper.generateViewId()
            setImageResource(R.drawable.icon_note_data)
        }
        bookNoteView = WRTextView(context).apply {
            id = QMUIViewHelper.generateViewId()
            typeface = Typeface.DEFAULT_BOLD
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            FontSizeManager.fontAdaptive(this) {
                textSize = 13f
            }
        }
        bookTimeView = WRTextView(context).apply {
            id = QMUIViewHelper.generateViewId()
            typeface = Typeface.DEFAULT_BOLD
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            FontSizeManager.fontAdaptive(this) {
                textSize = 13f
            }
        }
        bookCoverView = BookCoverView(context).apply {
            id = QMUIViewHelper.generateViewId()
            coverView.adjustViewBounds = true
        }
        setRadius(dip(16))
        setBorderWidth(dip(1))
        setBorderColor(Color.BLACK)
        setPadding(dip(20), dip(20), dip(20), dip(20))
        layoutParams = ViewGroup.LayoutParams(matchParent, wrapContent)
        addView(bookTitleView, LayoutParams(wrapContent, wrapContent).apply {
            topToTop = constraintParentId
            leftToLeft = constraintParentId
            rightToLeft = bookCoverView.id
            rightMargin = dip(20)
            horizontalBias = 0f
            constrainedWidth = true
            topMargin = dip(6)
        })
        addView(bookNoteIconView, LayoutParams(wrapContent, wrapContent).apply {
            leftToLeft = bookTitleView.id
            topToTop = bookNoteView.id
            bottomToBottom = bookNoteView.id
        })
        addView(bookNoteView, LayoutParams(wrapContent, wrapContent).apply {
            topToBottom = bookTitleView.id
            leftToRight = bookNoteIconView.id
            rightToLeft = bookCoverView.id
            rightMargin = dip(20)
            horizontalBias = 0f
            constrainedWidth = true
            topMargin = dip(8)
            leftMargin = dip(6)
        })
        addView(bookTimeIconView, LayoutParams(wrapContent, wrapContent).apply {
            leftToLeft = bookTitleView.id
            topToTop = bookTimeView.id
            bottomToBottom = bookTimeView.id
        })
        addView(bookTimeView, LayoutParams(wrapContent, wrapContent).apply {
            topToBottom = bookNoteView.id
            leftToRight = bookTimeIconView.id
            rightToLeft = bookCoverView.id
            rightMargin = dip(20)
            horizontalBias = 0f
            constrainedWidth = true
            topMargin = dip(8)
            leftMargin = dip(6)
        })
        addView(bookCoverView, LayoutParams(wrapContent, dip(88)).apply {
            topToTop = constraintParentId
            bottomToBottom = constraintParentId
            rightToRight = constraintParentId
        })
    }
    /**
     * Fills the card. A null book returns at once and leaves all content as it was. When
     * cursor.pageViewAction is null, the safe calls skip the subscription entirely, so only the
     * title and cover change.
     */
    fun render(book:Book?,noteSize: Int, cursor: WRReaderCursor){
        if (book == null) {
            return
        }
        bookTitleView.text = book.title
        bookCoverView.renderCover(book)
        cursor.pageViewAction?.getReadingData()
            ?.subscribeOn(WRSchedulers.background())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                try {
                    // Read progress for display, computed by BookHelper from the book and the
                    // emitted progress value. It is clamped to the range 0 to 100 when the note
                    // line is built.
                    val percent = BookHelper.getBookReadProgressForShow(book, it.progress)
                    // Any reading time of zero or less is replaced by 1. For example, 0 becomes 1
                    // before it is handed to DateUtil.toHourMinute.
                    val readingTime = if(it.readingTime>0){it.readingTime}else{1}
                    // Element 0 fills the hour slot and element 1 the minute slot of the format
                    // strings below.
                    val readTimeList = DateUtil.toHourMinute(readingTime)
                    if(readingTime > 0) {
                        // A non-zero hour part uses the hours-and-minutes format. Otherwise only
                        // the minutes are shown, so a zero hour count never appears.
                        if(readTimeList[0]>0){
                            // The format uses positional arguments (%1$s, %2$s). The ${'$'}
                            // template emits the literal dollar sign that Kotlin string templates
                            // would otherwise consume. The numbers are drawn at mProgressBigSize
                            // with the typeface from FontRepo.
                            bookTimeView.text = UIUtil.makeBigSizeSpannableString("时长 %1${'$'}s 小时 %2${'$'}s 分钟", mProgressBigSize, 0,
                                FontRepo.getTypefaceIfReady("CalvaZaLS-Medium.otf"), readTimeList[0], readTimeList[1])
                        }else{
                            bookTimeView.text = UIUtil.makeBigSizeSpannableString("时长 %1${'$'}s 分钟", mProgressBigSize, 0,
                                FontRepo.getTypefaceIfReady("CalvaZaLS-Medium.otf"),  readTimeList[1])
                        }
                    }
                    // The time line is set before this one. An exception here is caught below,
                    // leaving the new time next to the old progress text. A %% becomes a literal
                    // percent sign. The values are clamped: a percent of 130 shows as 100, -5
                    // shows as 0, and a negative noteSize shows as 0.
                    bookNoteView.text = UIUtil.makeBigSizeSpannableString("已读到 %1${'$'}s%% · 共 %2${'$'}s 条笔记",
                        mProgressBigSize, 0, FontRepo.getTypefaceIfReady("CalvaZaLS-Medium.otf"), percent.coerceAtLeast(0).coerceAtMost(100),noteSize.coerceAtLeast(0))
                }catch (e: Throwable){
                    // formatting failures leave the previous text in place
                }
            },{
                // Error path of the subscription: the failure is only logged as a warning, and
                // both text lines keep their previous content.
                WRLog.log(Log.WARN,TAG, "getReadingData fail", it)
            })
    }
}
