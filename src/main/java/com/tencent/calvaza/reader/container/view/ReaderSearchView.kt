/*
 * Shows a search keyword, optionally with a hit count, as a label with a white search icon and a
 * close icon, and decides which touches the reader should let it claim. showSearchResult stores
 * the keyword and count and builds the label through highlight. interceptTouch hides the view and
 * calls onViewDismiss when a touch lifts on the close icon. It calls onSearchTextClick with the
 * stored keyword when a touch lifts elsewhere inside the view. mTouchHandle carries a claim
 * through a gesture until the next ACTION_DOWN outside the view or until cancel.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.util.UIUtil

import org.jetbrains.anko.dip

class ReaderSearchView(context: Context, attrs: AttributeSet? = null) : QMUILinearLayout(context, attrs), TouchInterface {

    interface SearchTextAction {
        fun onSearchTextClick(keyword: String?) {
            // nothing to do
        }

        fun onViewDismiss() {
            // nothing to do
        }
    }

    private val mSearchText: TextView by bindView(R.id.reader_search_text)
    private val mCloseImg: AppCompatImageView by bindView(R.id.reader_close_icon)
    private var mKeyword: String? = null
    private var mCount: Int = 0
    private var mSearchTextAction: SearchTextAction? = null
    /**
     * Set to true by any touch inside the visible view, and reset only by an ACTION_DOWN outside
     * it or by cancel.
     */
    private var mTouchHandle: Boolean = false
    private var mTouchCor: Pair<Int, Int> = Pair(0, 0)

    init {
        inflate(context, R.layout.reader_search_result_tip, this)

        //搜索缩略图
        val searchImg = ContextCompat.getDrawable(context, com.tencent.weread.qr.R.drawable.icon_search)?.mutate()
        // The icon is mutated before tinting, so the white tint stays on this copy only.
        searchImg?.setTint(Color.WHITE)

        //关闭图标
        val closeIcon = ContextCompat.getDrawable(context, R.drawable.icon_tip_close)
        mCloseImg.setImageDrawable(closeIcon)

        // setCompoundDrawables draws with the drawable's current bounds, so the 20dp square must
        // be set here or the bounds stay empty.
        searchImg!!.setBounds(0, 0, context.dip(20), context.dip(20))
        mSearchText.setCompoundDrawables(searchImg, null, null, null)
        mSearchText.compoundDrawablePadding = context.dip(8)
    }

    /**
     * 显示关键词和搜索词数量
     */
    fun showSearchResult(keyword: String, count: Int = 0) {
        mKeyword = keyword
        mCount = count
        // With count 0 only the keyword is shown; keyword "sea" with count 3 shows "sea · 3", and
        // only the keyword parts are colored.
        if (count == 0) {
            mSearchText.text = highlight(com.tencent.weread.qr.R.color.config_color_white, keyword, listOf(keyword))
        } else {
            mSearchText.text = highlight(com.tencent.weread.qr.R.color.config_color_white, "$keyword · $count", listOf(keyword))
        }
    }

    fun getMSearchTextAction(): SearchTextAction? = mSearchTextAction

    fun setMSearchTextAction(mSearchTextAction: SearchTextAction?) {
        this.mSearchTextAction = mSearchTextAction
    }

    fun getMCount(): Int = mCount

    fun setMCount(mCount: Int) {
        this.mCount = mCount
    }

    override fun interceptTouch(ev: MotionEvent): Boolean {
        if (visibility == VISIBLE) {
            val rect = Rect()
            mCloseImg.getHitRect(rect)
            if (rect.contains(ev.x.toInt(), ev.y.toInt())) {
                if (ev.action == MotionEvent.ACTION_UP) {
                    visibility = GONE
                    mSearchTextAction?.onViewDismiss()
                }
                mTouchHandle = true
                return true
            } else {
                getHitRect(rect)
                // getHitRect gives this view's rect in its parent's coordinates, so y is shifted
                // by top before the test; x is used unchanged.
                if (rect.contains(ev.x.toInt(), ev.y.toInt() + top)) {
                    // Fires only when both x and y differ from the last fired ACTION_UP: after a
                    // click at (100, 40), an ACTION_UP at (100, 55) does not fire because x
                    // matches.
                    if (ev.action == MotionEvent.ACTION_UP && ev.x.toInt() != mTouchCor.first &&
                            ev.y.toInt() != mTouchCor.second) {
                        mSearchTextAction?.onSearchTextClick(mKeyword)
                        mTouchCor = Pair(ev.x.toInt(), ev.y.toInt())
                    }
                    mTouchHandle = true
                    return true
                }
            }
        }

        // A new gesture outside the view clears the claim; other actions return the current claim,
        // so a move that leaves the view still returns true.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            mTouchHandle = false
        }
        return mTouchHandle
    }

    override fun onLogicTouchEvent(ev: MotionEvent): Boolean {
        return false
    }

    override fun cancel() {
        mTouchHandle = false
    }

    /**
     * Each index pair from UIUtil.highlightIndeces becomes the start and end of a span in display,
     * colored with colorRes.
     */
    fun highlight(colorRes: Int, display: String, highLightParts: List<String>?): SpannableString? {
        val ss = SpannableString(display)
        val highLightIndeces = UIUtil.highlightIndeces(display, highLightParts)
        for (i in 0 until highLightIndeces.size) {
            val pair = highLightIndeces[i]
            val styleSpan = ForegroundColorSpan(ContextCompat.getColor(context, colorRes))
            ss.setSpan(styleSpan, pair.first.toInt(), pair.second.toInt(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return ss
    }
}
