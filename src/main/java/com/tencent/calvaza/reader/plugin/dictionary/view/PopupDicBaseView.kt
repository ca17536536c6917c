/*
 * Builds a vertical popup card that shows a looked-up word, a status line, a box for one meaning
 * view and an optional source line. render decides which of these are visible from two things:
 * whether the query has finished, and whether the result has non-blank content. When there is a
 * result, render clears the box and renderWordSearch adds a fresh view built by generateLineView.
 * mWRQQFaceView keeps the newest meaning view so updateFontSize can resize it along with the three
 * text views. fontSizeFollowReader is stored so that meaning views built later pick up the last
 * size.
 */
package com.tencent.calvaza.reader.plugin.dictionary.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.onClick
import com.tencent.qbar.R
import com.tencent.calvaza.clipboardutil.ClipBoardUtil
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.reader.plugin.dictionary.cishu.Means
import com.tencent.calvaza.reader.plugin.dictionary.cishu.WordSearchResult
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

class PopupDicBaseView(context: Context): _QMUILinearLayout(context) {
    companion object {
        const val TAG: String = "PopupDicBaseView"
    }

    /**
     * Read once at construction; every meaning view built afterwards uses this color.
     */
    private val contentColor: Int = ContextCompat.getColor(context, R.color.black)

    /**
     * Stays at 17 until updateFontSize runs; generateLineView converts it with toInt, so 17.5
     * becomes 17.
     */
    private var fontSizeFollowReader: Float = 17f
    private val mSearchTextTv: WRTextView
    private val mSearchStateTv: WRTextView
    private val mSearchResultBox: LinearLayout
    /**
     * Holds only the view most recently built by generateLineView; render nulls it before clearing
     * the box, so updateFontSize reaches only the view currently in the box.
     */
    private var mWRQQFaceView: WRQQFaceView? = null
    private val mSearchFromTv: WRTextView

    init {
        setPadding(context.dip(20), context.dip(20), context.dip(20), context.dip(20))
        orientation = LinearLayout.VERTICAL

        // Each ankoView call adds its child to this layout in call order, so the vertical order is
        // word, status, result box, then source.
        mSearchTextTv = ankoView({ WRTextView(it) }, 0) {
            FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(22f) }
            setTextColor(ContextCompat.getColor(context, R.color.black))
            // Single line with an end ellipsis keeps a long selected text to one truncated row.
            setSingleLine(true)
            ellipsize  = TextUtils.TruncateAt.END
            typeface = Typeface.DEFAULT_BOLD
        }.lparams(matchParent, wrapContent)
        mSearchStateTv = ankoView({ WRTextView(it) }, 0) {
            FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(15f) }
            setTextColor(ContextCompat.getColor(context, R.color.black))
        }.lparams(width = wrapContent, height = wrapContent) {
            topMargin = context.dip(8)
            bottomMargin = context.dip(2)
        }
        mSearchResultBox = ankoView({ _QMUILinearLayout(it) }, 0) {
            orientation = LinearLayout.VERTICAL
        }.lparams(wrapContent, wrapContent) {
            topMargin = context.dip(8)
        }
        mSearchFromTv = ankoView({ WRTextView(it) }, 0) {
            FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(12f) }
            textColor = Color.BLACK
            gravity = Gravity.LEFT
            // Stays hidden until renderWordSearch finds a non-blank docSource.
            visibility = View.GONE
        }.lparams(matchParent, wrapContent) {
            topMargin = context.dip(6)
        }
    }

    private fun generateLineView(means: Means?, isTranslate: Boolean, text: String, bookId: String): WRQQFaceView {
        val isEn = means?.isEn ?: false
        val txt = means?.content
        val color = contentColor

        mWRQQFaceView = WRQQFaceView(context).apply {
            setTextColor(color)
            setTextSize(fontSizeFollowReader.toInt())
            // Plain entries show at most 5 lines, followed by the underlined "more" text;
            // translations have no line cap and wider spacing (6 dip against 3.67).
            setMaxLine(if (isTranslate) Int.MAX_VALUE else 5)
            setLineSpace(context.dip(if (isTranslate) 6f else 3.67f))
            setMoreActionText("更多")
            setEllipsize(TextUtils.TruncateAt.END)
            setNeedUnderlineForMoreText(true)
            var charArray = means?.content
            // For translations a leading two-character "· " prefix is dropped before display, so
            // "· hello" shows as "hello"; the long-press copy below still uses the unstripped
            // content.
            if (isTranslate && (charArray?.startsWith("· ") == true) ) {
                charArray = charArray.substring(2)
            }
            setText(charArray)
            setOnLongClickListener {
                ClipBoardUtil.copyToClipboard(context, means?.content ?: "", true)
                true
            }
            // A tap lifts the line cap so a truncated entry expands in place.
            onClick {
                setMaxLine(Int.MAX_VALUE)
            }
        }
        return mWRQQFaceView!!
    }

    /**
     * Appends the meaning view, then fills the source line only when docSource is non-blank; s
     * starts empty, so the label is the fixed prefix followed directly by docSource.
     */
    private fun renderWordSearch(means: Means?, isTranslate: Boolean,
                                 text: String, bookId: String){
        var s = ""
        mSearchResultBox.addView(generateLineView(means, isTranslate, text, bookId),
                LinearLayout.LayoutParams(matchParent, wrapContent))

        if (means?.docSource?.isNotBlank() == true){
            s += "来源：聚典平台 ·"
            s += means.docSource
            mSearchFromTv.text = s
            mSearchFromTv.visibility = View.VISIBLE
        }
    }

    /**
     * Called both while the query runs and after it finishes; the title text is written on every
     * call.
     */
    fun render(text: String, queryFinished: Boolean, wordSearchResult: WordSearchResult?, bookId: String){
        mSearchTextTv.text = text
        val means = wordSearchResult?.means
        val isTranslate = wordSearchResult?.isTranslate ?: false
        if (!queryFinished){
            mSearchStateTv.visibility = View.VISIBLE
            mSearchStateTv.text = "查询中..."
            mSearchResultBox.visibility = View.GONE
        } else {
            // A null result, null means, null content or whitespace-only content all take the
            // empty branch.
            val consume = means?.content.isNullOrBlank()
            if (consume){
                mSearchStateTv.visibility = View.GONE
                mSearchResultBox.visibility = View.GONE
                mSearchStateTv.text = "无查询结果"
            } else {
                mSearchStateTv.visibility = View.GONE
                mSearchResultBox.visibility = View.VISIBLE
                // Clearing before adding keeps the box at a single meaning view across repeated
                // renders.
                mSearchResultBox.removeAllViews()
                mWRQQFaceView = null
                renderWordSearch(means, isTranslate,text, bookId)
            }
        }

    }

    /**
     * Stores the size for meaning views built later, then resizes the existing views, each inside
     * fontAdaptive.
     */
    fun updateFontSize(fontSizeFollowReader: Float) {
        this.fontSizeFollowReader = fontSizeFollowReader

        //搜索文字
        FontSizeManager.fontAdaptive(mSearchTextTv){
            // The title is 2 dip larger than the given size, and the source line is 4 dip smaller;
            // at density 2 with 40 px, the title gets 44 px and the source 32 px.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeFollowReader + context.dip(2))
        }

        FontSizeManager.fontAdaptive(mSearchStateTv){
            setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeFollowReader)
        }

        //来源
        FontSizeManager.fontAdaptive(mSearchFromTv){
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSizeFollowReader - context.dip(4)))
        }

        // Null until a result has been rendered, so before that only the three text views change.
        mWRQQFaceView?.apply {
            FontSizeManager.fontAdaptive(this){
                setTextSize(fontSizeFollowReader.toInt())
            }
        }

    }

}
