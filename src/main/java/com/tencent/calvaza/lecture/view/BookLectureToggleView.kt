/*
 * A horizontal row with rounded corners and a border that shows a round fixed-size icon beside a
 * column holding a title above an info line. The constructor builds the whole view tree once;
 * renderTTS and renderLecturer then only change the icon, the two texts and isTTS, so either can
 * be called again to switch what the row shows.
 */
package com.tencent.calvaza.lecture.view

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.a
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.p
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.model.domain.LectureVidRank
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.user.model.UserService
import com.tencent.calvaza.util.WRUIUtil
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.c_2
import org.jetbrains.anko.j.a as AnkoInternals

class BookLectureToggleView(context: Context) : _WRLinearLayout(context) {
    private val imageView: AppCompatImageView
    private lateinit var titleView: TextView
    private lateinit var infoView: TextView
    /**
     * Records which render method ran last; each one sets it before filling in the views.
     */
    private var isTTS = false

    init {
        this.orientation = LinearLayout.HORIZONTAL
        setRadius(h.b(context, 12))
        h.b(context, 16).let {
            setPadding(it, 0 , it, 0)
        }
        setBackground(a.c(context, com.tencent.calvaza.eink.R.drawable.eink_s_normal_bg_drawable))
        h.a(context, com.tencent.calvaza.ui.R.dimen.border_width).let {
            // The border is half the value read for border_width.
            setBorderWidth(it / 2)
        }
        setBorderColor(a.a(context, com.tencent.calvaza.aidl.R.color.black))
        val ankoInternals = AnkoInternals.a
        // The icon view is created from this layout's context, added to it, and only then given
        // its square, vertically centered layout params.
        this.imageView = CircularImageView(ankoInternals.a(ankoInternals.a(this), 0)).apply {
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setBorderColor(a.a(context, com.tencent.calvaza.eink.R.color.half_white))
        }
        ankoInternals.a(this, imageView)
        imageView.layoutParams = LinearLayout.LayoutParams(h.b(context, 32), h.b(context, 32)).apply {
            gravity = Gravity.CENTER_VERTICAL
        }
        val linearLayoutFactory: (Context) -> _LinearLayout = c_2.e_4.b()
        val layout = linearLayoutFactory.invoke(ankoInternals.a(ankoInternals.a(this), 0))
        layout.orientation = LinearLayout.VERTICAL

        titleView = WRTextView(ankoInternals.a(ankoInternals.a(layout), 0)).apply {
            id = p.a()
            textSize = 15f
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(a.b(context, com.tencent.calvaza.eink.R.color.eink_s_normal_text_color))
            setSingleLine(true)
            ellipsize = TextUtils.TruncateAt.END
        }
        ankoInternals.a(layout, titleView)
        titleView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Info text ellipsizes in the middle, so a long chapter label or name list keeps both its
        // start and its end visible on one line.
        infoView = WRTextView(ankoInternals.a(ankoInternals.a(layout), 0)).apply {
            textSize = 12f
            setTextColor(a.b(context, com.tencent.calvaza.eink.R.color.eink_s_half_text_color))
            setSingleLine(true)
            typeface = Typeface.DEFAULT_BOLD
            ellipsize = TextUtils.TruncateAt.MIDDLE
            marqueeRepeatLimit = -1
            isHorizontalFadingEdgeEnabled = true
        }
        ankoInternals.a(layout, infoView)
        infoView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        ankoInternals.a(this, layout)
        // Zero width with weight 1 gives the column all the width left after the icon and the left
        // margin, so long texts ellipsize instead of widening the row.
        layout.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            weight = 1f
            leftMargin = h.b(context, 10)
            gravity = Gravity.CENTER_VERTICAL
        }
    }

    fun renderTTS(chapter: Chapter, book: Book) {
        isTTS = true
        h.a(imageView, R.drawable.icon_avatar_voice)
        titleView.text = "切换到AI语音朗读"
        // Info shows the chapter label from WRUIUtil, formatted according to whether the book is
        // EPUB.
        infoView.text =  WRUIUtil.getUIChapterString(context, chapter, BookHelper.isEPUB(book))
    }

    /**
     * Resolves the first three lecturers, in the map's insertion order, to user names through
     * UserService, joins them, and appends a suffix with the total count when there is more than
     * one lecturer. E.g. five entries give three names plus a suffix with 5, one entry gives just
     * that name, and an empty map gives empty text, which hides the info line.
     */
    fun renderLecturer(vidRank: LinkedHashMap<String, LectureVidRank>) {
        isTTS = false
        h.a(imageView, R.drawable.icon_avatar_lecture)
        titleView.text = "切换到真人讲书"
        val names = ArrayList<String>()
        for ((index, lectureVidRank)  in vidRank.values.withIndex()) {
            // The loop walks all values, but only the first three trigger a user lookup.
            if (index < 3) {
                val user: User = WRKotlinService.of(UserService::class.java).getUserByUserVid(lectureVidRank.vid)!!
                names.add(user.getName())
            }
        }
        var text = names.joinToString("、")
        // The suffix uses vidRank.size, the total count, not the number of names shown.
        if (text.isNotEmpty() && vidRank.size > 1) {
            text = text + "等" + vidRank.size + "个讲书人"
        }

        infoView.text = text
        infoView.visibility = if (infoView.text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
