/*
 * Renders one chapter row: the row inflates book_chapter_list_item into itself, and render sets
 * the chapter_name text and indents it by chapter level. getUIChapterNumberAndName decides which
 * of the number and title parts appear. render then drops the empty parts and joins the rest with
 * one space.
 */
package com.tencent.calvaza.book.detail.view

import a.a_2

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import com.google.common.a.ai
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.util.WRUIUtil

import kotlin.jvm.JvmOverloads
import kotlin.math.max

class BookChapterListItemView @JvmOverloads constructor(context: Context, attr: AttributeSet?=null, defStyle: Int=0) : LinearLayout(context, attr, defStyle) {
    private val mChapterName: TextView by a_2.y(this, R.id.chapter_name)

    init {
        orientation = LinearLayout.HORIZONTAL
        setBackgroundDrawable(androidx.core.content.a_2.getDrawable(context, R.drawable.list_item_bg_inset_both_with_divider))
        setPadding(resources.getDimensionPixelSize(R.dimen.content_padding_horizontal), resources.getDimensionPixelSize(R.dimen.book_chapter_name_paddingVer),
                   resources.getDimensionPixelSize(R.dimen.content_padding_horizontal), resources.getDimensionPixelSize(R.dimen.book_chapter_name_paddingVer))
        // With attachToRoot set to true, the inflated views become children of this row rather
        // than a separate root.
        LayoutInflater.from(context).inflate(R.layout.book_chapter_list_item, this, true)
    }

    fun render(chapter: Chapter, showChapterNumber: Boolean, isReverseExist: Boolean) {
        val numberAndName = getUIChapterNumberAndName(chapter, showChapterNumber, isReverseExist)
        // Dropping empty parts avoids stray spaces: with isReverseExist true and title "Intro",
        // ["", "Intro"] becomes "Intro".
        mChapterName.text = numberAndName.filter { it.isNotEmpty() }.joinToString(" ")
        // Level 1 or below gets no indent, and level 3 gets two level spaces; max keeps levels of
        // 0 or less from giving negative padding.
        val textPaddingLeft = resources.getDimensionPixelSize(R.dimen.book_chapter_name_level_space) * max(0, chapter.level - 1)
        mChapterName.setPadding(textPaddingLeft, mChapterName.paddingTop,
                mChapterName.paddingRight, mChapterName.paddingBottom)
    }

    private fun getUIChapterNumberAndName(chapter: Chapter, showChapterNumber: Boolean, isReverseExist: Boolean): Array<String> {
        val chapterNumberString = context.resources.getString(R.string.category_number, chapter.chapterIdx)
        val chapterNumber: String
        val chapterName: String
        if (showChapterNumber) {
            // When isReverseExist is true the number part is dropped, and only the title can
            // appear.
            chapterNumber = if (isReverseExist) "" else chapterNumberString
            chapterName = when {
                // An empty name here leaves only the number after render's filter, or nothing at
                // all when isReverseExist is also true.
                ai.isNullOrEmpty(chapter.title) -> ""
                else -> WRUIUtil.trimAllSpace(chapter.title)
            }
        } else {
            // Without titles, the chapter number string is shown in the name slot
            chapterNumber = ""
            chapterName = chapterNumberString
        }
        return arrayOf(chapterNumber, chapterName)
    }
}
