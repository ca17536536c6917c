/*
 * Shows a book's intro text and, when the text is cut off with an ellipsis, draws a "more" icon at
 * the end of the fold line over a white fade. Clicks go through one internal listener, installed
 * in init, which expands the text if the icon is showing and then calls the listener stored by
 * setOnClickListener. Owners must call doInit to attach a layout-change listener. After each
 * layout that listener decides whether the icon shows, whether clicking is turned off, and, when a
 * long-click listener is set, which background to use. expand lifts the line limit, hides the icon
 * and notifies IntroExpandListener.
 */
package com.tencent.calvaza.book.detail.view

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.os.Build
import android.view.View

import com.qmuiteam.qmui.c.g
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.emojicon.EmojiconTextView
import com.tencent.calvaza.util.UIUtil

class BookDetailIntroTextView @JvmOverloads constructor(context: android.content.Context, attrs: android.util.AttributeSet? = null, defStyleAttr: Int = 0) : EmojiconTextView(context, attrs, defStyleAttr) {
    /**
     * When this is null, onDraw draws only the text and skips the fade and icon.
     */
    private var mIcon = g.v(context, R.drawable.icon_bookdetail_more)
    private var mExpandListener: IntroExpandListener? = null
    private var mOnClickListener: View.OnClickListener? = null
    private var mDisableClickWhenNoExtendable = false
    /**
     * Besides controlling drawing, this gates whether a click expands the text; change it through
     * showExpandIcon so a redraw follows.
     */
    private var mShowIcon: Boolean = false
    /**
     * Reused on every draw; the -1 values act as a marker that onDraw checks before using the
     * bounds.
     */
    private val mRect = Rect(-1, -1, -1, -1)
    private val mPaint = Paint()
    /**
     * The 1-based line whose end holds the icon, so the default 2 means layout line index 1; the
     * setter keeps it positive.
     */
    private var mLineCountToFold = 2
    /**
     * Read in pixels from the XML lineSpacingExtra attribute; onDraw uses it only below API 21.
     */
    private var mLineSpacingExtra = 0f
    private var mHasLongClickListener = false
    /**
     * Built on the first icon draw and then reused, so its x range comes from the view width at
     * that draw.
     */
    internal var linearGradient: LinearGradient? = null

    init {
        init(attrs)
    }

    /**
     * True only when a layout exists, has at least one line and its last line has ellipsized
     * characters; with no layout yet it is false.
     */
    private val isEllipsis: Boolean
        get() {
            val layout = layout
            return if (layout != null) {
                val lineCount = layout.lineCount
                lineCount > 0 && layout.getEllipsisCount(lineCount - 1) > 0
            } else false
        }

    /**
     * setOnClickListener is overridden to only store the listener, so the click handling is
     * installed here on the superclass.
     */
    private fun init(attrs: android.util.AttributeSet?) {
        if (attrs != null) {
            val styleAttrs = intArrayOf(android.R.attr.lineSpacingExtra)
            val t: android.content.res.TypedArray = context.obtainStyledAttributes(attrs, styleAttrs)
            mLineSpacingExtra = t.getDimensionPixelSize(0, mLineSpacingExtra.toInt()).toFloat()
            t.recycle()
        }
        super.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Expanding before forwarding means the outside listener already sees the full
                // text.
                if (mShowIcon) {
                    expand()
                }
                if (mOnClickListener != null) {
                    mOnClickListener!!.onClick(this@BookDetailIntroTextView)
                }
            }
        })
        mExpandListener = null
    }

    /**
     * Each call adds another layout listener, so call it once per view.
     */
    fun doInit() {
        addOnLayoutChangeListener(View.OnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (right - left > 0) {
                val isEllipsis = isEllipsis
                if (mDisableClickWhenNoExtendable && !isEllipsis) {
                    // Clicking is only switched off here and never switched back on by this class.
                    isClickable = false
                }
                showExpandIcon(isEllipsis)
                if (mHasLongClickListener) {
                    // The background shows when nothing is cut off, because then the full text is
                    // already visible.
                    showBg(!isEllipsis)
                }
            }
        })
    }

    fun setDisableClickWhenNoExtendable(disableClickWhenNoExtendable: Boolean) {
        mDisableClickWhenNoExtendable = disableClickWhenNoExtendable
    }

    fun expand() {
        // Removing the line limit lets the text relayout in full; the layout listener then sees no
        // ellipsis.
        maxLines = Integer.MAX_VALUE
        showExpandIcon(false)
        // 表明这个 listener 是展开简介回调
        if (mExpandListener != null) {
            mExpandListener!!.onExpand()
        }
        if (mHasLongClickListener) {
            showBg(true)
        }
        if (mDisableClickWhenNoExtendable) {
            isClickable = false
        }
    }

    private fun showExpandIcon(show: Boolean) {
        // Invalidates only when the state really changes, which avoids needless redraws on every
        // layout.
        if (mShowIcon != show) {
            mShowIcon = show
            this.invalidate()
        }
    }

    private fun showBg(show: Boolean) {
        if (show) {
            setBackgroundDrawable(resources.getDrawable(R.drawable.book_detail_intro_bg))
        } else {
            setBackgroundColor(Color.TRANSPARENT)
        }
    }

    fun setLineCountToFold(lineCountToFold: Int) {
        // Zero or negative values are ignored and the old value stays.
        if (lineCountToFold > 0) {
            mLineCountToFold = lineCountToFold
        }
    }

    fun setOnIntroTextViewExpandListener(listener: IntroExpandListener) {
        this.mExpandListener = listener
    }

    override fun setOnLongClickListener(l: View.OnLongClickListener?) {
        super.setOnLongClickListener(l)
        // Remembered so that the layout listener and expand can switch the background.
        mHasLongClickListener = l != null
    }

    override fun setOnClickListener(l: View.OnClickListener?) {
        this.mOnClickListener = l
    }

    override fun onDraw(canvas: android.graphics.Canvas) {
        super.onDraw(canvas)
        if (mIcon == null) {
            return
        }
        if (mShowIcon) {
            val iconW = mIcon!!.intrinsicWidth
            val iconH = mIcon!!.intrinsicHeight
            val layout = layout
            // 更多图标画在第 mLineCountToFold 行的行尾
            val viewW = this.width
            if (layout == null || mLineCountToFold - 1 >= layout.lineCount) {
                return
            }
            // 获取第 index 的 bound 并存到 Rect 中
            layout.getLineBounds(mLineCountToFold - 1, mRect)
            if (mRect.left == -1) {
                return
            }
            if (Build.VERSION.SDK_INT < 21) {
                // On these older versions the bottom is pulled up by the extra line spacing before
                // the fade and icon are placed.
                mRect.bottom -= mLineSpacingExtra.toInt()
            }
            // With viewW 600 and iconW 40, left is 500; the fade runs from transparent at 500 to
            // opaque at 540, CLAMP keeps it white to 600, and the icon fills 560 to 600.
            val left = viewW - (iconW * 2.5f).toInt()
            if (linearGradient == null) {
                linearGradient = LinearGradient(left.toFloat(), mRect.top.toFloat(), (left + iconW).toFloat(), mRect.top.toFloat(), 0x00FFFFFF, 0xFFFFFFFF.toInt(), Shader.TileMode.CLAMP)
            }
            mPaint.shader = linearGradient
            mPaint.color = 0xFFFFFFFF.toInt()
            canvas.drawRect(left.toFloat(), mRect.top.toFloat(), viewW.toFloat(), mRect.bottom.toFloat(), mPaint)
            // Centres the icon in the line and then moves it up by UIUtil.dpToPx(2); with top 100,
            // bottom 160 and iconH 40, this gives 110 before the shift.
            val iconY = mRect.top + (mRect.bottom - mRect.top - iconH) / 2 - UIUtil.dpToPx(2)
            mIcon!!.setBounds(viewW - iconW, iconY, viewW, iconY + iconH)
            mIcon!!.draw(canvas)
        }
    }

    /**
     * 点击展开全部简介时回调
     */
    interface IntroExpandListener {
        /**
         * Called from expand after the icon is hidden and the line limit is removed.
         */
        fun onExpand()
    }
}
