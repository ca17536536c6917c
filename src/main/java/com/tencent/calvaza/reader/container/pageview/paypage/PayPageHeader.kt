/*
 * Lays out a pay page's heading as a vertical stack of chapter number, chapter title, summary and
 * finish status, top to bottom. Each view starts GONE and is exposed as a val for other code to
 * fill and show. Text sizes are fixed here rather than routed through FontSizeManager. The two
 * bottom margins set the spacing: 16dp under the number, and 96dp under the title before the
 * summary.
 */
package com.tencent.calvaza.reader.container.pageview.paypage

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tencent.qbar.R
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiBoldTextView
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiHeavyTextView
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import org.jetbrains.anko.internals.AnkoInternals

class PayPageHeader(content: Context) : _QMUILinearLayout(content) {
    val chapterNumber: TextView
    val chapterTitle: TextView
    val summary: WRQQFaceView
    val finishStatus: TextView

    init {
        orientation = VERTICAL

        chapterNumber = SiYuanSongTiBoldTextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            textColor = ContextCompat.getColor(context, R.color.black)
            // TextView's float textSize setter takes sp, so this is 19sp; the title and the status
            // below use 24sp.
            textSize = 19f
            gravity = Gravity.LEFT
            visibility = View.GONE
        }.also {
            AnkoInternals.addView(this, it)
            it.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = context.dip(16)
            }
        }

        chapterTitle = SiYuanSongTiBoldTextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            // Turning off font padding and adding 2dp of extra line spacing (multiplier 1) keeps
            // multi-line titles tight at the top and evenly spaced between lines.
            includeFontPadding = false
            textColor = ContextCompat.getColor(context, R.color.black)
            textSize = 24f
            gravity = Gravity.LEFT
            setLineSpacing(dip(2).toFloat(), 1f)
            visibility = View.GONE
        }.also {
            AnkoInternals.addView(this, it)
            it.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = context.dip(96)
            }
        }

        summary = WRQQFaceView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            setTextColor(ContextCompat.getColor(context, R.color.black))
            setTextSize(12)
            setTypeface(Typeface.DEFAULT_BOLD)
            // An overlong summary is cut with an ellipsis at the end rather than at the start or
            // middle.
            setEllipsize(TextUtils.TruncateAt.END)
            setGravity(Gravity.LEFT)
            visibility = View.GONE
        }.also {
            AnkoInternals.addView(this, it)
            it.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        }

        finishStatus = SiYuanSongTiHeavyTextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            textColor = ContextCompat.getColor(context, R.color.black)
            textSize = 24f
            gravity = Gravity.CENTER
            visibility = View.GONE
        }.also {
            AnkoInternals.addView(this, it)
            it.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                // Layout gravity centers the status horizontally, unlike the left-aligned views
                // above it.
                gravity = Gravity.CENTER
            }
        }
    }
}
