/*
 * A fixed-height horizontal strip for a book's cover page with up to three equal-width columns:
 * how many people have read it, its buying or membership status, and its size in words or
 * chapters. The init block builds every child view with Anko builders and hides the strip itself.
 * render, renderBookRelated and renderMemberCard each fill one column and set its visibility, and
 * can run in any order. Each ends by calling checkVisible, which shows the strip only when a
 * column is visible and shows each divider only between two visible columns.
 */
package com.tencent.calvaza.reader.container.pageview.coverpage

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookservice.model.BookHelperInterface
import com.tencent.calvaza.chapterservice.model.ChapterService
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.readingstatservice.model.BookRelated
import com.tencent.calvaza.readingstatservice.model.ReadingListeningCounts
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.typeface.textview.DinBoldTextView
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.util.isSmallDevice
import java.text.ParseException
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.view

/**
 * The lateinit views below are assigned inside init, so they are ready once construction finishes
 * and the render methods can be called.
 */
class BookAndReadingInfoLayout(context: Context) : _QMUILinearLayout(context) {

    /**
     * Generated when the field is initialised, so the reading column can use it as a constraint
     * target for readingCountUnit.
     */
    private val fakeTextIdForLeft = QMUIViewHelper.generateViewId()
    private lateinit var fakeTextForLeft: WRTextView
    private lateinit var readingCount: DinBoldTextView
    private lateinit var readingCountUnit: WRTextView
    /**
     * Assigned once in init. Its visibility is what checkVisible reads for the left column.
     */
    private val readingViewGroup: View
    private val separatorBetweenReadingAndMember: View
    private lateinit var infiniteLabel: WRTextView
    private lateinit var infiniteIcon: AppCompatImageView
    private lateinit var memberCardTextView: WRTextView
    private val memberCardViewGroup: View
    private val separatorBetweenMemberAndBookSize: View

    private lateinit var sizeLabel: WRTextView
    private lateinit var bookSize: DinBoldTextView
    private val fakeTextIdForRight = QMUIViewHelper.generateViewId()
    private lateinit var fakeTextForRight: WRTextView
    private lateinit var bookSizeUnit: WRTextView
    private val bookSizeViewGroup: View

    /**
     * Derives the strip's visibility and both dividers from the three columns. Example: reading
     * GONE, member VISIBLE, size VISIBLE gives a visible strip, a hidden left divider and a
     * visible right divider. This means no divider is ever drawn at an edge or next to a hidden
     * column.
     */
    private fun checkVisible() {
        val visible = if (readingViewGroup.visibility == View.VISIBLE || memberCardViewGroup.visibility == View.VISIBLE || bookSizeViewGroup.visibility == View.VISIBLE) {
            View.VISIBLE
        } else View.GONE
        visibility = visible

        // The left divider needs both neighbours, because the reading column has nothing to its
        // left.
        if (readingViewGroup.visibility == View.VISIBLE && memberCardViewGroup.visibility == View.VISIBLE) {
            separatorBetweenReadingAndMember.visibility = View.VISIBLE
        } else {
            separatorBetweenReadingAndMember.visibility = View.GONE
        }

        // The right divider sits before the size column, so it shows when the size column and at
        // least one column to its left are visible.
        if (bookSizeViewGroup.visibility == View.VISIBLE && (readingViewGroup.visibility == View.VISIBLE || memberCardViewGroup.visibility == View.VISIBLE)) {
            separatorBetweenMemberAndBookSize.visibility = View.VISIBLE
        } else {
            separatorBetweenMemberAndBookSize.visibility = View.GONE
        }
    }

    private fun formatPublishTime(book: Book): String {
        return try {
            val date = DateUtil.FORMATTER_yyyyMMdd__.parse(book.publishTime?:"")
            DateUtil.FORMATTER_yyyyMM_slash.format(date)
        } catch (e: ParseException) {
            book.publishTime?:""
        }
    }

    /**
     * Shows the chapter count in the size column. A count of zero or less hides the column instead
     * of showing 0.
     */
    private fun renderChapterCount(book: Book) {
        val chapterSize = book.chapterSize
        if (chapterSize > 0) {
            sizeLabel.text = "章节数"
            bookSize.text = chapterSize.toString()
            bookSizeUnit.text = "章"
            bookSizeViewGroup.visibility = View.VISIBLE
        } else {
            bookSizeViewGroup.visibility = GONE
        }
        // Called here as well as by callers, so the strip and dividers match the new column state
        // straight away.
        checkVisible()
    }

    /**
     * Shows the word count in the size column with a ten-thousand unit above 10000 words. Exactly
     * 10000 still gets the plain unit, because the check is strictly greater. Zero or negative
     * hides the column.
     */
    private fun renderWordCount(book: Book) {
        val totalWords = book.totalWords
        if (totalWords > 0) {
            sizeLabel.text = "字数"
            bookSize.text = WRUIUtil.getFormatNumber(totalWords, true)
            bookSizeUnit.text = if (totalWords > 10000) "万字" else "字"
            bookSizeViewGroup.visibility = View.VISIBLE
        } else {
            bookSizeViewGroup.visibility = GONE
        }
        checkVisible()
    }

    private fun showPrice(book: Book) {
        if (BookHelper.isBuyUnitBook(book)) {
            book.price
        } else{
            book.centPrice
        }
    }

    /**
     * Ignores the parent's height spec and always measures at exactly 70dp, so the strip's height
     * stays the same whichever columns are shown. The width spec is passed through unchanged.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(context.dip(70), View.MeasureSpec.EXACTLY))
    }

    /**
     * Picks the size column's content. Only comics sold by chapter show a chapter count. Every
     * other book, including comics not sold by chapter, shows a word count.
     */
    fun render(book: Book) {
        if (BookHelper.isBuyUnitChapters(book)) {
            if (BookHelper.isComicBook(book)) {
                // 漫画采用显示章节数
                renderChapterCount(book)
            } else {
                // 文章和小说采用字数
                renderWordCount(book)
            }
        } else {
            // 非章节付费采用字数
            renderWordCount(book)
        }
        checkVisible()
    }

    /**
     * Fills the reading column from the shared reading counts keyed by the book id. A null
     * bookRelated hides the column.
     */
    fun renderBookRelated(bookRelated: BookRelated?) {
        if (bookRelated == null) {
            readingViewGroup.visibility = GONE
            checkVisible()
            return
        }
        // This local shadows the readingCount field, which is why the text view is reached through
        // this.readingCount below.
        val readingCount = ReadingListeningCounts.totalReadingCount(bookRelated.bookId)
        // An absent count is treated as 0, which hides the column like a real zero.
        val value = if (readingCount.isPresent) readingCount.get() else 0
        if (value > 0) {
            readingViewGroup.visibility = VISIBLE
            var name = WRUIUtil.formatNumberToTenThousand(value)
            // At 10000 and above, the last character of the formatted value is dropped and the
            // unit view shows the ten-thousand-people unit. Below that, the formatted value is
            // shown whole with the plain person unit.
            if (value >= 10000) {
                name = name.substring(0, name.length - 1)
            }
            this.readingCount.text = name
            this.readingCountUnit.text = if (value >= 10000) "万人" else "人"
        } else {
            readingViewGroup.visibility = GONE
        }
        checkVisible()
    }

    /**
     * Decides the middle column from sold-out state, purchase state and paying type. Sold-out
     * books show only when already paid or gifted. If buying is blocked, the paying type is forced
     * to Unknown, which hides the column. Example: a sold-out, paid book whose type is
     * UnitBookPaying gets isPaidFree true, enters the first branch, and shows the purchased text.
     */
    fun renderMemberCard(book: Book, actionHandler: PageViewActionDelegate?) {
        var show = true
        // 非售卖状态的书，如果不是已购免费
        val soldOut = book.soldout == 1
        // 是否禁止购买
        val disableToBuy = BookHelper.canNotBuy(book) || BookHelper.isSensitiveBook(book)
        // 已购免费
        val isPaidFree = !disableToBuy && (BookHelper.isPaid(book) || BookHelper.isGift(book))
        // When buying is blocked, isPaidFree is also false, so a blocked book always ends in the
        // hidden Unknown path.
        val payType = if (disableToBuy) BookHelperInterface.PayingType.Unknown else BookHelper.getPayingType(book)
        if (!soldOut || isPaidFree) {
            // This free-like branch uses the text label and hides the icon. Every other visible
            // branch uses the icon instead.
            if (isPaidFree ||
                payType == BookHelperInterface.PayingType.Free ||
                payType == BookHelperInterface.PayingType.LimitedFree ||
                payType == BookHelperInterface.PayingType.TrailPaperBook) {
                infiniteIcon.visibility = GONE
                infiniteLabel.text = "电子书"
                // Free is checked before isPaidFree, so a paid book whose type is Free still shows
                // the free text.
                if (payType == BookHelperInterface.PayingType.Free) {
                    memberCardTextView.text = "免费"
                    if (!isPaidFree && !BookHelper.isBuyUnitBook(book)) {
                        // Falls back to an empty SparseArray when there is no handler or cursor,
                        // so the size check below skips the service call.
                        val chapterBatchs = actionHandler?.cursor?.chapterBatchs ?: SparseArray<Chapter>()
                        if (chapterBatchs.size() != 0) {
                            WRKotlinService.of(ChapterService::class.java).hasChapterUnPaid(chapterBatchs)
                        }
                    }
                } else if (isPaidFree) {
                    memberCardTextView.text = "已购买"
                    showPrice(book)
                } else {
                    // Reached only with isPaidFree false and a type of LimitedFree or
                    // TrailPaperBook, so one of these two cases always matches.
                    if (payType == BookHelperInterface.PayingType.LimitedFree) {
                        memberCardTextView.text = "限时免费"
                        showPrice(book)
                    } else if (payType == BookHelperInterface.PayingType.TrailPaperBook) {
                        memberCardTextView.text = "免费试读"
                    }
                }
            } else if (payType == BookHelperInterface.PayingType.BuyChapter) {
                infiniteIcon.visibility = VISIBLE
                // Blanks the label to a space so only the icon shows in the shared frame.
                infiniteLabel.text = " "
                infiniteIcon.setImageResource(com.tencent.calvaza.eink.R.drawable.icon_purchasebychapter)
                memberCardTextView.text = "按章购买"
            } else {
                // Unknown covers unrecognised types and books blocked from buying. Both hide the
                // column.
                if (payType == BookHelperInterface.PayingType.Unknown) {
                    show = false
                } else {
                    infiniteIcon.visibility = VISIBLE
                    infiniteLabel.text = " "
                    if (payType == BookHelperInterface.PayingType.ChapterPayingMemberCard || payType == BookHelperInterface.PayingType.UnitBookPayingMemberCard) {
                        memberCardTextView.text = "会员卡可读"
                        infiniteIcon.setImageResource(com.tencent.calvaza.eink.R.drawable.icon_membercard)
                    } else if (payType == BookHelperInterface.PayingType.UnitBookPaying) {
                        infiniteIcon.setImageResource(com.tencent.calvaza.eink.R.drawable.icon_purchasebychapter)
                        memberCardTextView.text = "整本购买"
                    } else {
                        infiniteIcon.setImageResource(com.tencent.calvaza.eink.R.drawable.icon_experiencecard)
                        memberCardTextView.text = "体验卡可读"
                    }

                    showPrice(book)
                }
            }
        } else {
            show = false
        }
        // The column's visibility is always set here, so a later call can hide a column that an
        // earlier call showed.
        if (show) {
            memberCardViewGroup.visibility = VISIBLE
        } else {
            memberCardViewGroup.visibility = GONE
        }
        checkVisible()
    }

    init {
        orientation = HORIZONTAL
        // Top padding is 10dp and bottom padding is 10dp minus 6dp. At density 2 that is 20px on
        // top and 8px at the bottom, inside the fixed 70dp height.
        setPadding(0, context.dip(10), 0, context.dip(10) - context.dip(6))
        val paddingMiddle = context.dip(2)

        val containerReading = QMUIViewHelper.generateViewId()
        val containerCommunity = QMUIViewHelper.generateViewId()
        val containerCount = QMUIViewHelper.generateViewId()

        val screenWidth = runCatching { QMUIDisplayHelper.getScreenWidth(context).toFloat() / QMUIDisplayHelper.DENSITY.toFloat() }.getOrNull()?.toFloat() ?: 0f
        // On small devices every size below steps down: counts 24 to 19, units 13 to 11, status
        // text 18 to 14.
        val isSingleColumn = isSmallDevice(context)
        val countSize = if (isSingleColumn) 19f else 24f
        val countUnitSize = if (isSingleColumn) 11f else 13f
        val textIconSize = if (isSingleColumn) 14f else 18f

        // Left column layout: a label at the top, an invisible placeholder row under it, and the
        // count with its unit centred on that row as a packed chain.
        readingViewGroup = ankoView({ _QMUIConstraintLayout(it) }, 0) {
            id = containerReading
            val readingLabel = ankoView({ WRTextView(it) }, 0) {
                id = QMUIViewHelper.generateViewId()
                text = "阅读"
                FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(12f) }
                typeface = Typeface.DEFAULT_BOLD
            }.lparams {
                alignParentHor()
                topToTop = constraintParentId
                topMargin = context.dip(10)
            }
            // Ids are generated before either view exists, because readingCount constrains to the
            // unit view before the unit view is created.
            val readingCountUnitId = QMUIViewHelper.generateViewId()
            val readingCountId = QMUIViewHelper.generateViewId()
            // INVISIBLE rather than GONE, so it keeps its size and can act as a constraint target.
            // It is styled like memberCardTextView (same size, bold, one line, 6dp below a label),
            // so this row lines up with the middle column's status text.
            fakeTextForLeft = ankoView({ WRTextView(it) }, 0) {
                id = fakeTextIdForLeft
                FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(textIconSize) }
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                typeface = Typeface.DEFAULT_BOLD
                setTextColor(Color.BLACK)
                text = "免费"
                visibility = View.INVISIBLE
                isClickable = false
            }.lparams {
                alignParentHor()
                topToBottom = readingLabel.id
                topMargin = context.dip(6)
            }
            // Bottom-aligned to the unit view, so the larger number and the smaller unit share a
            // baseline area.
            readingCount = ankoView({ DinBoldTextView(it) }, 0) {
                id = readingCountId
                FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(countSize) }
            }.lparams {
                leftToLeft = constraintParentId
                rightToLeft = readingCountUnitId
                bottomToBottom = readingCountUnitId
                horizontalChainStyle = ConstraintSet.CHAIN_PACKED
            }
            readingCountUnit = ankoView({ WRTextView(it) }, 0) {
                id = readingCountUnitId
                setPadding(0, dip(3.5f) - 1, 0, dip(3.5f) - 1)
                typeface = Typeface.DEFAULT_BOLD
                FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(countUnitSize) }
            }.lparams {
                leftToRight = readingCount.id
                // Constraining both top and bottom to the placeholder centres the unit vertically
                // on the placeholder row.
                bottomToBottom = fakeTextIdForLeft
                topToTop = fakeTextIdForLeft
                horizontalChainStyle = ConstraintSet.CHAIN_PACKED
                rightToRight = constraintParentId
            }
            // Starts hidden until renderBookRelated finds a positive count.
            visibility = View.GONE
        }.lparams(width = 0, height = wrapContent) {
            weight = 1f
            rightMargin = context.dip(4)
        }
        // A 1dp by 40dp divider, centred vertically. Only checkVisible ever shows it.
        separatorBetweenReadingAndMember = view {
            backgroundColor = ContextCompat.getColor(context, R.color.divider)
            visibility = View.GONE
        }.lparams(context.dip(1), context.dip(40)) {
            gravity = Gravity.CENTER_VERTICAL
        }
        // Middle column: a frame where the text label and the icon overlap, then the status text
        // 6dp below, matching the 6dp gap in the side columns.
        memberCardViewGroup = linearLayout {
            id = containerCommunity
            orientation = VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            // Enables QMUI's alpha change while the column is pressed.
            setChangeAlphaWhenPress(true)
            frameLayout {
                infiniteLabel = ankoView({ WRTextView(it) }, 0) {
                    text = "电子书"
                    FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(12f) }
                    typeface = Typeface.DEFAULT_BOLD
                    setTextColor(Color.BLACK)
                    setPadding(0, context.dip(10), 0, 0)
                }
                // 26dp square icon in the same frame as the label. Its visibility is set only in
                // renderMemberCard.
                infiniteIcon = ankoView({ AppCompatImageView(it) }, 0) {
                }.lparams(width = context.dip(26), height = context.dip(26))
            }.lparams(width = wrapContent, height = wrapContent)
            memberCardTextView = ankoView({ WRTextView(it) }, 0) {
                FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(textIconSize) }
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                typeface = Typeface.DEFAULT_BOLD
                setTextColor(Color.BLACK)
            }.lparams {
                topMargin = context.dip(6)
            }
            visibility = View.GONE
        }.lparams(width = 0, height = wrapContent) {
            weight = 1f
            horizontalMargin = context.dip(4)
        }
        separatorBetweenMemberAndBookSize = view {
            backgroundColor = ContextCompat.getColor(context, R.color.divider)
            visibility = View.GONE
        }.lparams(context.dip(1), context.dip(40)) {
            gravity = Gravity.CENTER_VERTICAL
        }
        // Right column, built the same way as the reading column. It is not set to GONE here, so
        // it starts visible and hides only after a render call with a size of zero or less.
        bookSizeViewGroup = ankoView({ _QMUIConstraintLayout(it) }, 0) {
            id = containerCount
            // Starts with the word-count label. render replaces it with the chapter label only for
            // comics sold by chapter.
            sizeLabel = ankoView({ WRTextView(it) }, 0) {
                id = QMUIViewHelper.generateViewId()
                FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(12f) }
                text = "字数"
                typeface = Typeface.DEFAULT_BOLD
            }.lparams {
                alignParentHor()
                topToTop = constraintParentId
                topMargin = context.dip(10)
            }
            // Invisible anchor row for the size column, styled like the left placeholder so both
            // count rows line up.
            fakeTextForRight = ankoView({ WRTextView(it) }, 0) {
                id = fakeTextIdForRight
                FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(textIconSize) }
                text = "免费"
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                typeface = Typeface.DEFAULT_BOLD
                setTextColor(Color.BLACK)
                visibility = View.INVISIBLE
                isClickable = false
            }.lparams {
                alignParentHor()
                topToBottom = sizeLabel.id
                topMargin = context.dip(6)
            }
            // Generated up front so bookSize can reference bookSizeUnitId before the unit view is
            // created.
            val bookSizeId = QMUIViewHelper.generateViewId()
            val bookSizeUnitId = QMUIViewHelper.generateViewId()
            bookSize = ankoView({ DinBoldTextView(it) }, 0) {
                id = bookSizeId
                FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(countSize) }
            }.lparams {
                bottomToBottom = bookSizeUnitId
                leftToLeft = constraintParentId
                rightToLeft = bookSizeUnitId
                horizontalChainStyle = ConstraintSet.CHAIN_PACKED
            }
            bookSizeUnit = ankoView({ WRTextView(it) }, 0) {
                id = bookSizeUnitId
                setPadding(0, dip(3.5f) - 1, 0, dip(3.5f) - 1)
                FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(countUnitSize) }
                typeface = Typeface.DEFAULT_BOLD
            }.lparams {
                leftToRight = bookSize.id
                rightToRight = constraintParentId
                bottomToBottom = fakeTextIdForRight
                topToTop = fakeTextIdForRight
                horizontalChainStyle = ConstraintSet.CHAIN_PACKED
            }
        }.lparams(width = 0, height = wrapContent) {
            weight = 1f
            leftMargin = context.dip(4)
        }

        // The whole strip starts hidden. It appears only once a render method's checkVisible call
        // finds a visible column.
        visibility = View.GONE
    }
}
