/*
 * Builds the header of a story detail page: a bold title, a sub-info line, and a rounded quote
 * block with a count label and two icon buttons. The constructor creates every child view, and
 * `init` wires them into constraint chains. `render` fills the text from a `ReviewWithExtra` and
 * decides whether the quote block is shown. `renderBookMark` then fills the count and selection
 * state and stores the bookmark that the plus-one button later toggles through `viewModel`.
 * `changeTextSize` rescales three of the text views and runs at the end of every `render`.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.util.TypedValue

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.h.f_2
import com.qmuiteam.qmui.util.e_2
import com.qmuiteam.qmui.util.p
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.home.storyFeed.model.StoryDetailViewModel
import com.tencent.calvaza.home.storyFeed.util.FontChangePresenter
import com.tencent.calvaza.home.storyFeed.util.StoryUIHelper
import com.tencent.calvaza.reader.container.extra.RangedBestMarkContent
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.layout.WRConstraintLayout
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.user.model.UserService
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

/**
 * `goBookDetail` is called whenever a clickable span in the title or sub-info line is tapped.
 */
class StoryDetailBookInfoHeaderView(context: Context, val viewModel: StoryDetailViewModel, val goBookDetail:() -> Unit) : WRConstraintLayout(context) {

    val marginHor = context.resources.getDimensionPixelSize(R.dimen.story_feed_detail_space_hor)
    /**
     * These sp values are the base sizes that `changeTextSize` multiplies by the user's story font
     * scale.
     */
    private val mTitleBaseSp = 22
    private val mSubInfoSp = 12
    private val mQuoteSp = 18
    private val mainTitleTv : WRQQFaceView = WRQQFaceView(context).apply {
        id = p.a();
        setTextSize(h.c(
                context,
                mTitleBaseSp))
        setSpecialDrawablePadding(0)
        setTextColor(androidx.core.content.a.a(context, com.tencent.calvaza.ui.R.color.config_color_black))
        typeface = Typeface.DEFAULT_BOLD
    }

    private val subInfoTv : WRQQFaceView = WRQQFaceView(context).apply {
        id = View.generateViewId()
        setTextSize(h.c(
                context,
                mSubInfoSp))
        setSpecialDrawablePadding(h.b(context, 1))
        setTextColor(androidx.core.content.a.a(context, com.tencent.calvaza.ui.R.color.config_color_gray_5))
    }

    /**
     * This block holds `quoteContentTv`, with `hotLineShareIv`, `hotLinePlusOneIv` and
     * `hotLineCountTv` on one row beneath it.
     */
    val quoteContainer : WRConstraintLayout = WRConstraintLayout(context).apply{
        id =  View.generateViewId()
        setRadius(h.b(context, 12))
    }
    val quoteContentTv : WRQQFaceView = WRQQFaceView(context).apply {
        id = View.generateViewId()
        setTextSize(h.c(
                context,
                mQuoteSp))
        setTextColor(androidx.core.content.a.a(context, com.tencent.calvaza.ui.R.color.config_color_black))
        setLineSpace(h.b(context, 7))
    }


    private val hotLineCountTv : WRQQFaceView = WRQQFaceView(context).apply {
        setTextSize(h.c(
                context,
                12))
        setTextColor(androidx.core.content.a.a(context, com.tencent.calvaza.ui.R.color.config_color_gray_6))
        text = "热门划线"
    }

    private val paddingIv = h.b(context, 12)

    /**
     * The button stays GONE until `renderBookMark` runs, so it is never clickable before a
     * bookmark is stored.
     */
    private val hotLinePlusOneIv : QMUIAlphaImageButton = QMUIAlphaImageButton(context).apply {
        setPadding(paddingIv, paddingIv, paddingIv, paddingIv)
        setImageResource(R.drawable.icon_story_underline_again)
        visibility = View.GONE
        setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(v: View?): Boolean {
                // If no bookmark has been rendered yet, the click does nothing apart from the
                // possible log call.
                currentBookMark?.let {
                    viewModel.toggleBookmark(it)
                }
                // `isSelected` is still the value set by the last `renderBookMark`, so the log
                // entry is written only when the tap adds a mark the current user had not made.
                if(!isSelected){
                    OsslogCollect.logReport(OsslogDefine.Rate.StoryDetail_HotList_Add)
                }
                return false
            }
        })
    }

    val hotLineShareIv : QMUIAlphaImageButton = QMUIAlphaImageButton(context).apply {
        id = View.generateViewId()
        setPadding(paddingIv, paddingIv, paddingIv, paddingIv)
        setImageResource(R.drawable.icon_story_underline_share)
    }

    /**
     * Only `renderBookMark` writes this value; the plus-one click handler reads it.
     */
    var currentBookMark : RangedBestMarkContent? = null
        private set

    init {
        setPadding(0, h.b(context, 24), 0, h.b(context, 32))
        val titleLP = ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        titleLP.leftToLeft = 0
        titleLP.rightToRight = 0
        titleLP.topToTop = 0
        titleLP.leftMargin = marginHor
        titleLP.rightMargin = marginHor
        addView(mainTitleTv, titleLP)
        val subInfoLP = ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        subInfoLP.leftToLeft = 0
        subInfoLP.rightToRight = 0
        subInfoLP.topToBottom = mainTitleTv.id
        subInfoLP.topMargin = h.b(context, 6)
        subInfoLP.leftMargin = marginHor
        subInfoLP.rightMargin = marginHor
        addView(subInfoTv, subInfoLP)

        val quoteContainerLP = ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        quoteContainerLP.leftToLeft = 0
        quoteContainerLP.rightToRight = 0
        quoteContainerLP.topToBottom = subInfoTv.id
        quoteContainerLP.topMargin = h.b(context, 32)
        quoteContainerLP.leftMargin = marginHor
        quoteContainerLP.rightMargin = marginHor
        addView(quoteContainer, quoteContainerLP)
        val textPadding = h.b(context, 20)
        // A width of 0 lets the left and right constraints, minus the 20dp margins, set the text
        // width.
        val quoteContentLP = ConstraintLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT)
        quoteContentLP.leftToLeft = 0
        quoteContentLP.rightToRight = 0
        quoteContentLP.leftMargin = textPadding
        quoteContentLP.rightMargin = textPadding
        quoteContentLP.topToTop = 0
        quoteContentLP.topMargin = h.b(context, 17)
        // The quote text is chained above the share button, which is chained back below it, so the
        // two stack inside the container.
        quoteContentLP.bottomToTop = hotLineShareIv.id
        quoteContentLP.bottomMargin = h.b(context, 1)
        // If the share button is GONE, this margin is used instead of `bottomMargin`.
        quoteContentLP.goneBottomMargin = h.b(context, 12)
        quoteContainer.addView(quoteContentTv, quoteContentLP)

        val shareIvLP = ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        shareIvLP.rightToRight = 0
        shareIvLP.topToBottom = quoteContentTv.id
        shareIvLP.rightMargin = h.b(context, 12)
        shareIvLP.bottomToBottom = 0
        quoteContainer.addView(hotLineShareIv, shareIvLP)

        // The plus-one button sits to the left of the share button and is centered on the same
        // row.
        val hotLinePlusOneLP = ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        hotLinePlusOneLP.rightToLeft = hotLineShareIv.id
        hotLinePlusOneLP.topToTop = hotLineShareIv.id
        hotLinePlusOneLP.bottomToBottom = hotLineShareIv.id
        quoteContainer.addView(hotLinePlusOneIv, hotLinePlusOneLP)

        // The count label is pinned to the container's left edge and vertically centered on the
        // share button's row.
        val hotLineLP = ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        hotLineLP.leftToLeft = 0
        hotLineLP.topToTop = hotLineShareIv.id
        hotLineLP.bottomToBottom = hotLineShareIv.id
        hotLineLP.leftMargin = h.b(context, 24)
        quoteContainer.addView(hotLineCountTv, hotLineLP)

        p.d(quoteContainer, h.b(context, 10))
    }

    /**
     * Example: a scale of 1.2 gives a title size of 22 × 1.2 = 26.4, truncated to 26, before
     * `e_2.c` and pixel units are applied. `hotLineCountTv` keeps its fixed 12.
     */
    fun changeTextSize() {
        val scale: Float = FontChangePresenter.convertSizeLevelToScale(AccountSettingManager.getInstance().storyFontLevel)
        subInfoTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (e_2.c(context, (mSubInfoSp * scale).toInt())).toFloat())
        mainTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (e_2.c(context, (mTitleBaseSp * scale).toInt())).toFloat())
        quoteContentTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (e_2.c(context, (mQuoteSp * scale).toInt())).toFloat())
    }

    /**
     * This must run before `renderBookMark` in any layout pass that depends on `quoteContainer`
     * being visible.
     */
    fun render(reviewWithExtra: ReviewWithExtra) {
        val bookName = reviewWithExtra.book?.title
        val title = reviewWithExtra.storyFeedMeta?.title ?: ""
        val bookAuthor = reviewWithExtra.book?.author
        // A missing `storyFeedMeta` or a null chapter type counts as type 0. In this branch the
        // story title is the main text and the book name with its author is the clickable
        // sub-info.
        if((reviewWithExtra.storyFeedMeta?.chapterType ?: 0) == 0 && title.isNotBlank()){
            mainTitleTv.text = StoryUIHelper.removeParentheses(title)
            val titleString = StoryUIHelper.handleFeedTitle(bookName + "[bi_sm]", bookAuthor, false)
            subInfoTv.text = SpannableString(titleString).apply {
                // The span starts at 0 and ends just after the marker, so the book-name part up to
                // the marker is clickable.
                val index = titleString.indexOf("[bi_sm]")
                setSpan(object : f_2(0, 0, 0, 0) {
                    override fun onSpanClick(v: View?) {
                        goBookDetail()
                    }
                }, 0, index + "[bi_sm]".length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }else{
            // In the other branch the main title is the book name plus a chapter label, and the
            // author goes on the sub-info line.
            var chapterTitle = reviewWithExtra.chapterTitle
            if(chapterTitle == null || chapterTitle.isBlank()){
                // Example: an empty chapter title with `chapterIdx` 3 gives "第3章".
                chapterTitle = "第" + reviewWithExtra.chapterIdx + "章"
            }else{
                // Text-format books with a non-blank title get the index prefix added in front of
                // the title. Other books keep the title as it is.
                if(BookHelper.isTxt(reviewWithExtra.book)){
                    chapterTitle = "第" + reviewWithExtra.chapterIdx + "章 " + chapterTitle
                }
            }
            val titleString = StoryUIHelper.handleFeedTitle(bookName + "[bi_n]", chapterTitle, false)
            mainTitleTv.text = SpannableString(titleString).apply {
                val index = titleString.indexOf("[bi_n]")
                setSpan(object : f_2(0, 0, 0, 0) {
                    override fun onSpanClick(v: View?) {
                        goBookDetail()
                    }
                }, 0, index + "[bi_n]".length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            // `bookAuthor` may be null here, and it is assigned without a fallback.
            subInfoTv.text = bookAuthor
        }

        // The quote is shown only when both the title and the bookmark id are non-blank; otherwise
        // the whole block is hidden.
        if(title.isNotBlank() && reviewWithExtra.storyFeedMeta?.bookmarkInfo?.bookmarkId?.isNotBlank() == true){
            quoteContainer.visibility = View.VISIBLE
            quoteContentTv.text = title
            // Any exception from parsing `tipsBgColor` falls back to the fixed color below.
            val bgColor = try {
                Color.parseColor(reviewWithExtra.storyFeedMeta?.tipsBgColor)
            }catch(th:Throwable) {
                0xFFFEF7F8.toInt()
            }
            p.b(quoteContainer, bgColor)
        }else{
            quoteContainer.visibility = View.GONE
        }
        // Sizes are reapplied here so every render reflects the current font level.
        changeTextSize()
    }

    fun renderBookMark(bookMark: RangedBestMarkContent) {
        // The count is formatted by `WRUIUtil.formatNumberToTenThousand` and then followed by a
        // fixed suffix.
        hotLineCountTv.text = WRUIUtil.formatNumberToTenThousand(bookMark.totalCount.toLong()) + "人划线"
        currentBookMark = bookMark
        val user = WRKotlinService.of(UserService::class.java).loginUser
        // A null user list is treated as empty, so the mark then shows as not made by the current
        // user.
        val users = bookMark.users ?: emptyList()
        var isCanceled = true
        // The mark counts as the user's own only when someone is logged in and that user is in the
        // list. This relies on `contains`, and therefore on how the user type defines equality.
        if (user != null && users.contains(user)) {
            isCanceled = false
        }
        // The selected state and the tint always agree: blue when the user has the mark, gray_5
        // when not.
        hotLinePlusOneIv.isSelected = !isCanceled
        p.a(hotLinePlusOneIv, androidx.core.content.a.a(context, if (isCanceled) com.tencent.calvaza.ui.R.color.config_color_gray_5 else com.tencent.calvaza.ui.R.color.config_color_blue))
        hotLinePlusOneIv.visibility = View.VISIBLE
    }
}
