/*
 * Renders one row of a listening catalogue: a "now playing" marker, a bold one-line title, a
 * duration icon with its text, and a lock icon on the right. The child views and their constraints
 * are built once at construction. After that, render() can be called again and again to refill the
 * same row from a track and its book. render() gets the title from getTrackTitle and estimates the
 * duration of text chapters from word count and TTS speed. It shows the lock only when
 * showItemStatusIconWhenTTS, which chains BookHelper and membership checks, says the chapter still
 * has to be paid for.
 */
package com.tencent.calvaza.ds.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.ds.album.ChapterVO
import com.tencent.calvaza.ds.album.TrackListItem
import com.tencent.calvaza.ds.book.ChapterInfo
import com.tencent.calvaza.ds.player.isNotChinese
import com.tencent.calvaza.ds.tts.TTSService
import com.tencent.calvaza.ds.utils.getMillAsSec
import com.tencent.calvaza.ds.utils.secToDurationString
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.pay.fragment.MemberShipPresenter
import com.tencent.calvaza.tts.model.worldToTime
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.appendCalvaZaLsRegularSpan
import kotlin.math.roundToInt

class TTSCatalogueView : QMUIConstraintLayout {

    private var tracksPlayProgressInfo: TrackPlayProgressInfo? = null

    /**
     * 项目左侧正在播放icon
     */
    private val iconView: AppCompatImageView = AppCompatImageView(context).apply {
        id = QMUIViewHelper.generateViewId()
        // The normal, pressed and disabled variants are all built from the same icon resource, the
        // pressed one tinted white.
        val normalDrawable = Drawables.getDrawable(context, R.drawable.icon_catalogue_playing)!!
        val pressDrawable = Drawables.getDrawable(
            context,
            R.drawable.icon_catalogue_playing,
            android.R.color.white
        )
        // mutate() makes the alpha change private to this copy, so the other drawables loaded from
        // the same resource stay opaque; 255 * 0.5 = 127.5, which roundToInt makes 128.
        val disableDrawable = Drawables.getDrawable(context, R.drawable.icon_catalogue_playing)!!.mutate().also {
            it.alpha = (255 * 0.5).roundToInt()
        }
        val stateDrawable: StateListDrawable = StateListDrawable()
        // StateListDrawable takes the first entry whose states match, so disabled is checked
        // before pressed, and the empty state set must come last as the catch-all.
        stateDrawable.addState(
            intArrayOf(-android.R.attr.state_enabled), disableDrawable
        )
        stateDrawable.addState(intArrayOf(android.R.attr.state_pressed), pressDrawable)
        stateDrawable.addState(intArrayOf(), normalDrawable)
        setImageDrawable(stateDrawable)
        visibility = View.INVISIBLE
    }

    /**
     * The lock icon starts hidden, and render() switches it per chapter.
     */
    private val itemStatusIcon: AppCompatImageView = AppCompatImageView(context).apply {
        id = View.generateViewId()
        setImageResource(R.drawable.icon_lock)
        visibility = View.GONE
        isGone = true
    }

    /**
     * 项目名称
     */
    private val chapterName: WRTextView = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
        typeface = Typeface.DEFAULT_BOLD

        // The size is set inside the fontAdaptive callback, so the title follows the user's
        // font-size setting instead of staying at a fixed 16.
        FontSizeManager.fontAdaptive(this) {
            setTextSize(FontSizeManager.toFontSize(16.0f));
        }
    }

    /**
     * 时长图标
     */
    private val durationIcon: AppCompatImageView = AppCompatImageView(context).apply {
        id = QMUIViewHelper.generateViewId()
        val normalDrawable = Drawables.getDrawable(context, R.drawable.icon_audiobook_duration)!!
        val pressDrawable =
            Drawables.getDrawable(context, R.drawable.icon_audiobook_duration, android.R.color.white)
        val disableDrawable =
            Drawables.getDrawable(context, R.drawable.icon_audiobook_duration)!!.mutate().also {
                it.alpha = (255 * 0.5).roundToInt()
            }
        val stateDrawable: StateListDrawable = StateListDrawable()
        stateDrawable.addState(
            intArrayOf(-android.R.attr.state_enabled), disableDrawable
        )
        stateDrawable.addState(intArrayOf(android.R.attr.state_pressed), pressDrawable)
        stateDrawable.addState(intArrayOf(), normalDrawable)
        setImageDrawable(stateDrawable)

    }

    /**
     * 项目右方时长
     */
    private val durationView: WRTextView = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
        typeface = Typeface.DEFAULT_BOLD

        // The duration text follows the same font-size setting, with a smaller base size of 11.
        FontSizeManager.fontAdaptive(this) {
            setTextSize(FontSizeManager.toFontSize(11.0f));
        }
    }


    // 名称与时长之间的间隔
    private val centerView: QMUILinearLayout = QMUILinearLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
    }


    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    init {
        // The vertical padding frames the row, and all horizontal insets come from the child
        // margins.
        setPadding(0, dip(16), 0, dip(14))

        background = ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)

        // 播放icon
        addView(iconView, LayoutParams(wrapContent, wrapContent).apply {
            // The marker is centred vertically in the row and kept 2dp from the left edge.
            alignParentVer()
            leftToLeft = constraintParentId
            leftMargin = dip(2)
        })

        // The lock has a fixed 11x13dp size and is centred vertically, 28dp from the right edge;
        // the title and the duration icon both end at it.
        addView(itemStatusIcon, LayoutParams(dip(11), dip(13)).apply {
            alignParentVer()
            rightToRight = constraintParentId
            rightMargin = dip(28)
        })

        // The spacer is centred horizontally, and its top and bottom link it to the title and
        // duration icon, forming the vertical chain.
        addView(centerView, LayoutParams(1, dip(3)).apply {
            alignParentHor()
            topToBottom = chapterName.id
            bottomToTop = durationIcon.id
        })

        addView(chapterName, LayoutParams(wrapContent, wrapContent).apply {
            leftToRight = iconView.id
            rightToLeft = itemStatusIcon.id
            topToTop = constraintParentId
            // With constrainedWidth, the wrap_content title stays between the marker and the lock
            // and is ellipsized rather than running under the lock; a bias of 0 keeps it
            // left-aligned.
            constrainedWidth = true
            bottomToTop = centerView.id
            horizontalBias = 0f
            leftMargin = dip(2)
            rightMargin = dip(24)
        })

        addView(durationIcon, LayoutParams(wrapContent, wrapContent).apply {
            // The duration icon lines up with the title's left edge instead of the marker's, so
            // both rows start at the same x.
            leftToLeft = chapterName.id
            rightToLeft = itemStatusIcon.id
            topToBottom = centerView.id
            horizontalBias = 0f
            rightMargin = dip(24)
        })

        addView(durationView, LayoutParams(matchParent, wrapContent).apply {
            leftToRight = durationIcon.id
            rightToRight = constraintParentId
            horizontalBias = 0f
            constrainedWidth = true

            // Tying both top and bottom to the icon centres the duration text vertically on the
            // icon.
            topToTop = durationIcon.id
            bottomToBottom = durationIcon.id
        })

    }

    /**
     * A null track gives a single space, not an empty string. A ChapterVO falls back to "第N章" when
     * its title is empty. Non-EPUB books with a non-negative index get that prefix added before
     * the title: index 3 with title "开端" gives "第3章 开端", while an EPUB book shows just "开端". Any
     * other track type uses its own title.
     */
    private fun getTrackTitle(track: TrackListItem?, bookWhenTTS: Book?): String {
        if (null == track) {
            return " "
        }
        if (track is ChapterVO) {
            return if (null == bookWhenTTS) {
                val title = track.title
                if (title.isEmpty()) {
                    "第${track.info.chapterIdx}章"
                } else {
                    title
                }
            } else if (BookHelper.isEPUB(bookWhenTTS.format)) {
                val title = track.title
                if (title.isEmpty()) {
                    "第${track.info.chapterIdx}章"
                } else {
                    title
                }
            } else {
                if (track.info.chapterIdx >= 0) {
                    "第${track.info.chapterIdx}章 ${track.title}"
                } else {
                    val title = track.title
                    if (title.isEmpty()) {
                        "第${track.info.chapterIdx}章"
                    } else {
                        title
                    }
                }
            }
        }

        return track.title
    }

    /**
     * Limited-free books never count as needing payment; otherwise BookHelper decides from the
     * chapter's index, price and paid flag.
     */
    private fun isChapterNeedPay(chapter: ChapterInfo, book: Book?): Boolean {
        if (BookHelper.isLimitedFree(book)) {
            return false
        }

        if (! BookHelper.isChapterCostMoney(
                book,
                chapter.chapterIdx,
                chapter.price,
                chapter.paid
            )
        ) {
            return false
        }

        return true
    }

    private fun showItemStatusIconWhenTTS(
        chapter: ChapterInfo,
        bookWhenTTS: Book?,
        bookExtraWhenTTS: BookExtra?
    ): Boolean {
        // The branches are tried in order and the first match wins. Trial paper books are judged
        // per chapter before the sold-out check. Membership free-reading is only reached for books
        // that are neither trial paper books nor sold out.
        val isPay: Boolean = when {
            BookHelper.isTrailPaperBook(bookWhenTTS) -> {
                isChapterNeedPay(chapter, bookWhenTTS)
            }
            BookHelper.isSoldOut(bookWhenTTS) -> {  // 下架书
                when {
                    ! BookHelper.isBuyUnitBook(bookWhenTTS) -> {
                        isChapterNeedPay(chapter, bookWhenTTS)
                    }
                    ! BookHelper.isPaid(bookWhenTTS) -> {  // 买单本的书
                        true
                    }
                    else -> {
                        false
                    }
                }
            }
            MemberShipPresenter.canBookFreeReading(
                bookWhenTTS,
                bookExtraWhenTTS
            ) -> {
                false
            }
            else -> {
                isChapterNeedPay(chapter, bookWhenTTS)
            }
        }

        // The result is true only when isPay holds and the book is either a trial paper book or
        // not sold out. For a sold-out book that is not a trial paper book, this returns false
        // whatever the branch above computed.
        return isPay && ! (!BookHelper.isTrailPaperBook(bookWhenTTS) && BookHelper.isSoldOut(bookWhenTTS))
    }

    /**
     * 渲染
     */
    fun render(
        track: TrackListItem?,
        bookWhenTTS: Book?,
        bookExtraWhenTTS: BookExtra?,
        isSelected: Boolean,
        isPlaying: Boolean,
        isLast: Boolean
    ) {
        // The title is set before the null check, so a null track still clears the previous row's
        // title to a space.
        chapterName.text = getTrackTitle(track, bookWhenTTS)

        // For a null track nothing further is touched, and the marker, duration, selection
        // colours, divider and lock keep the values from the last render.
        if (track == null) return

        val duration: Long = when (track) {
            is ChapterVO -> {
                // TTSService.blockingGetTTSSpeed reads the TTS speed stored for this book. Its
                // first value is passed to worldToTime together with the chapter's word count and
                // language flag to estimate a playback time in milliseconds.
                val speed = TTSService.blockingGetTTSSpeed(track.info.bookId, null).first
                val timeAsMills = worldToTime(
                    track.info.wordCount,
                    speed.toInt(),
                    track.info.isNotChinese
                )
                // The value goes through getMillAsSec and is multiplied back by 1000, so both
                // branches yield milliseconds.
                getMillAsSec(timeAsMills.toLong()) * 1000
            }
            else -> {
                // Zero or negative track durations are shown as zero.
                if (track.duration > 0) {
                    track.duration
                } else {
                    0L
                }
            }
        }

        // Milliseconds are divided down to whole seconds before formatting; for example, 125000 ms
        // is passed as 125 seconds.
        durationView.text = SpannableStringBuilder().appendCalvaZaLsRegularSpan((duration / 1000).secToDurationString(true))

        // INVISIBLE rather than GONE keeps the marker's width, so the title, which is constrained
        // to the marker's right edge, does not shift when playback moves.
        if (isPlaying) {
            iconView?.visibility = View.VISIBLE
        } else {
            iconView?.visibility = View.INVISIBLE
        }

        // A selected row is inverted to white text on black. The else branch restores the resource
        // background and colours, so a reused row loses any earlier highlight.
        if (isSelected) {
            chapterName.background = ColorDrawable(Color.BLACK)
            chapterName.setTextColor(Color.WHITE)
        } else {
            chapterName.background = ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)
            chapterName.setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
        }

        // Every row except the last gets a 1dp bottom divider inset 24dp on each side; the last
        // row passes all zeros, which leaves no divider.
        if (! isLast) {
            onlyShowBottomDivider(
                dip(24),
                dip(24),
                dip(1),
                ContextCompat.getColor(context, com.tencent.qbar.R.color.divider)
            )
        } else {
            onlyShowBottomDivider(0, 0, 0, 0)
        }

        // Only ChapterVO tracks carry chapter price data, so every other track type always hides
        // the lock.
        if (track is ChapterVO) {
            itemStatusIcon.visibility = if (showItemStatusIconWhenTTS(track.info, bookWhenTTS, bookExtraWhenTTS)) {
                View.VISIBLE
            } else {
                View.GONE
            }
        } else {
            itemStatusIcon?.visibility = View.GONE
        }
    }

}
