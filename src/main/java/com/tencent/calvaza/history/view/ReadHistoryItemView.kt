/*
 * Builds one row of the read-history list in code: an optional selection check box, a book cover
 * with an optional overlay icon, and a title of up to two lines above a smaller info line, all
 * placed with ConstraintLayout constraints. The constructor creates and constrains the views once.
 * render() then fills them from one item together with the current selection and search state, and
 * toggleCheckState() flips the selection without re-rendering. Because the cover hangs off the
 * check box's right edge, hiding the check box moves the cover, and with it the texts, to the left
 * padding.
 */
package com.tencent.calvaza.history.view

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.j
import com.qmuiteam.qmui.util.p
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.tencent.calvaza.home.storyFeed.util.StoryUIHelper
import com.tencent.calvaza.model.domain.ReadHistoryItem
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.kotlin.alignParentVer
import com.tencent.calvaza.ui.kotlin.alignView4
import com.tencent.calvaza.ui.kotlin.alignViewHor
import com.tencent.calvaza.ui.layout.WRConstraintLayout
import com.tencent.calvaza.util.WRUIUtil

class ReadHistoryItemView(context: Context) : WRConstraintLayout(context) {

    private val coverView: QMUIRadiusImageView2
    private val infoIcon: QMUIRadiusImageView2
    private val titleView: WRTextView
    private val infoView: WRTextView
    private val checkBox: AppCompatImageView

    private val paddingHor: Int = h.b(context, 20)
    private val paddingVer: Int = h.b(context, 12)

    init {
        setBackground(j.b(context, context.getTheme(), R.attr.qmui_skin_support_s_list_item_bg_2))
        setPadding(paddingHor, paddingVer, paddingHor, paddingVer)
        // Turning off clipping lets children draw into the padding area instead of being cut at
        // its edge.
        clipToPadding = false

        // d/h/k: left, top and bottom constrained to the parent
        val checkBoxLayoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        checkBoxLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        checkBoxLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        checkBoxLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        // The check box starts GONE; its isSelected flag is the row's selection state, set by
        // render and flipped by toggleCheckState.
        checkBox = AppCompatImageView(context).apply {
            id = p.a()
            setImageResource(R.drawable.s_icon_dialog_checkbox_muti)
            visibility = View.GONE
            layoutParams = checkBoxLayoutParams
        }
        addView(checkBox)

        coverView = QMUIRadiusImageView2(context).apply {
            id = View.generateViewId()
        }
        val coverLayoutParams = ConstraintLayout.LayoutParams(
                h.a(context, com.tencent.calvaza.eink.R.dimen.book_cover_width_52),
                h.a(context, com.tencent.calvaza.eink.R.dimen.book_cover_height_75))
        coverLayoutParams.leftToRight = checkBox.id
        coverLayoutParams.alignParentVer()
        coverLayoutParams.leftMargin = h.b(context, 20)
        // ConstraintLayout uses goneLeftMargin in place of leftMargin while the check box is GONE,
        // so the cover then sits at the padding edge with no extra gap.
        coverLayoutParams.goneLeftMargin = 0
        coverView.apply {
            layoutParams = coverLayoutParams
            setBorderWidth(1)
            setBorderColor(androidx.core.content.a.a(context, R.color.config_color_10_pure_black))
            a(0, h.b(context, 8), 0.15f)
            a(false)
        }
        addView(coverView)

        infoIcon = QMUIRadiusImageView2(context).apply {
            a(0, h.b(context, 16), 0f)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
        val iconSize = h.b(context, 32)
        val infoIconLayoutParams = ConstraintLayout.LayoutParams(iconSize, iconSize)
        infoIconLayoutParams.alignView4(coverView.id)
        infoIcon.layoutParams = infoIconLayoutParams
        // The icon stays hidden until render picks a drawable for the item's type.
        infoIcon.visibility = View.GONE
        addView(infoIcon)

        // generated before the title id so the title can be constrained above the info view
        val infoViewId = View.generateViewId()
        titleView = WRTextView(context).apply {
            id = View.generateViewId()
            textSize = 16f
            setTextColor(androidx.core.content.a.a(context, R.color.config_color_black))
            typeface = Typeface.DEFAULT_BOLD
            ellipsize = TextUtils.TruncateAt.END
            setMaxLines(2)
        }
        val titleLayoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT)
        titleLayoutParams.leftToRight = coverView.id
        titleLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        // Linking the title's bottom to the info view and the info view's top to the title forms a
        // vertical chain between the parent's top and bottom.
        titleLayoutParams.bottomToTop = infoViewId
        titleLayoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        titleLayoutParams.leftMargin = h.b(context, 16)
        // ConstraintLayout reads the chain style from the chain head, which is the title, so the
        // two texts are packed together and centered vertically as a block.
        titleLayoutParams.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
        titleView.layoutParams = titleLayoutParams
        addView(titleView)

        infoView = WRTextView(context).apply {
            id = infoViewId
            textSize = 12f
            setTextColor(androidx.core.content.a.a(context, R.color.config_color_gray_5))
        }
        val infoLayoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT)
        infoLayoutParams.alignViewHor(titleView.id)
        infoLayoutParams.topToBottom = titleView.id
        infoLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        infoLayoutParams.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
        // This margin is the only gap inside the packed chain, separating the info line from the
        // title.
        infoLayoutParams.topMargin = h.b(context, 4)
        infoView.layoutParams = infoLayoutParams
        addView(infoView)
    }

    fun render(readHistoryItem: ReadHistoryItem, imageFetcher: ImageFetcher, showCheckbox: Boolean, shouldHighlighted: Boolean, isChecked: Boolean, keyword: String?) {
        checkBox.visibility = if (showCheckbox) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // The selected state is set even while the check box is hidden, so it is already correct
        // when selection mode shows it.
        checkBox.isSelected = isChecked
        imageFetcher.getCover(readHistoryItem.cover, Covers.Size.Size52, coverView)
        // 音频的封面上展示一个播放的icon
        when (readHistoryItem.reviewType) {
            23 -> {
                h.a(infoIcon, com.tencent.calvaza.eink.R.drawable.icon_book_cover_video_play_large)
                infoIcon.visibility = View.VISIBLE
            }
            15, 13 -> {
                h.a(infoIcon, com.tencent.calvaza.eink.R.drawable.icon_book_cover_audio_play_medium)
                infoIcon.visibility = View.VISIBLE
            }
            else -> {
                if (readHistoryItem.isTTS) {
                    h.a(infoIcon, com.tencent.calvaza.eink.R.drawable.icon_book_cover_audio_play_medium)
                    infoIcon.visibility = View.VISIBLE
                } else {
                    infoIcon.visibility = View.GONE
                }
            }
        }

        val isAudioStory = readHistoryItem.reviewType == 15 || readHistoryItem.reviewType == 13
        // Items with a null or blank reviewId, types 15 and 13 (isAudioStory), or types 19 and 21
        // have their title built by StoryUIHelper.handleFeedTitle from the title and chapter
        // title. Any other item shows the chapter title, falling back to the title and then to an
        // empty string.
        val titleText = if (readHistoryItem.reviewId.isNullOrBlank() || isAudioStory || readHistoryItem.reviewType == 19 || readHistoryItem.reviewType == 21) {
            StoryUIHelper.handleFeedTitle(readHistoryItem.title, readHistoryItem.progress?.chapterTitle, isAudioStory)
        } else {
            readHistoryItem.progress?.chapterTitle ?: readHistoryItem.title ?: ""
        }
        // Type 23 shows the item title on the info line, and other types show the author; a null
        // becomes an empty string, so indexOf below always gets a string.
        val infoText = if (readHistoryItem.reviewType == 23) {
            readHistoryItem.title
        } else {
            readHistoryItem.author
        } ?: ""
        // Highlighting needs both the flag and a non-null keyword. Only the first case-sensitive
        // match in each text is marked: with title "Hello World" and keyword "World", indexOf
        // gives 6 and the range is 6 to 11. Title and info are matched independently.
        if (shouldHighlighted && keyword != null) {
            val startIndex = titleText.indexOf(keyword)
            if (startIndex >= 0) {
                titleView.text = WRUIUtil.highLightMatched(context, titleText, startIndex, startIndex + keyword.length)
            } else {
                titleView.text = titleText
            }
            val infoStartIndex = infoText.indexOf(keyword)
            if (infoStartIndex >= 0) {
                infoView.text = WRUIUtil.highLightMatched(context, infoText, infoStartIndex, infoStartIndex + keyword.length)
            } else {
                infoView.text = infoText
            }
        } else {
            titleView.text = titleText
            infoView.text = infoText
        }
    }

    /**
     * Returns the state after flipping, so the caller learns whether the row is now selected.
     */
    fun toggleCheckState(): Boolean {
        checkBox.isSelected = !checkBox.isSelected
        return checkBox.isSelected
    }
}
