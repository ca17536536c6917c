/*
 * A horizontal popup row that shows the quoted text of a selection beside a button that adds or
 * removes an underline on that same character range. render must run first with a non-null page
 * view: it stores the page view and range, fills the quote and sets the button to match whether an
 * underline already covers the range. A tap on the button then toggles the underline on the page,
 * flips the button to the opposite state, logs the action and tells the ActionListener.
 * refreshFontSize rescales the text, icon and button width from a new reader font size in pixels.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.onClick
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.plugin.underline.UnderlinePlugin
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.wrbus.pb.WrEinkActionOuterClass
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.modifyLinearLayoutParams
import org.jetbrains.anko.wrapContent

class PopupQuickActionItemView(context: Context, fontSizeFollowReader: Int) : PopupReviewBaseView(context) {

    /**
     * Receives the outcome of a tap; onClickSearch is declared here but never called in this
     * class.
     */
    interface ActionListener {
        fun onClickUnderLine(isAddUnderline: Boolean)

        fun onClickSearch()
    }

    private val mQuoteTv: WRTextView
    private val mUnderlineBtn: View
    private lateinit var mUnderlineTextView: TextView
    private lateinit var mUnderlineIcon: ImageView
    private var anchorFrame: Rect? = null
    /**
     * Start and end character offsets within the page's current chapter; they are both the quoted
     * range and the range whose underline is looked up or created.
     */
    private var startPos = 0
    private var endPos = 0
    private var pageView: PageView? = null
    private var actionListener: ActionListener? = null
    /**
     * Reader font size in pixels from which every text and icon size here is derived.
     */
    private var fontSizeFollowReader = fontSizeFollowReader


    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        mQuoteTv = WRTextView(context).apply {
            setPadding(dip(20), dip(14), dip(24), dip(16))
            // With fontSizeFollowReader at 40px and a density of 2, the quote is 36px, the button
            // label 34px and the icon 54px square.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSizeFollowReader - dip(2)).toFloat())
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
            setLineSpacing(dip(2).toFloat(), 1f)
            minHeight = dip(74)
            gravity = Gravity.CENTER_VERTICAL
            // Zero width with weight 1 lets the quote take all space the button leaves, so long
            // quotes wrap to two lines and then ellipsize.
            layoutParams = LayoutParams(0, wrapContent).apply {
                weight = 1f
            }
        }
        addView(mQuoteTv)

        val underlineBtn = _QMUILinearLayout(context).apply {
            setPadding(dip(5), 0, dip(5), 0)
            orientation = VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            background = ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)
            onClick {
                // Requires render to have stored a page view before the button is tapped.
                onClickUnderLine(pageView!!, startPos, endPos)
            }
        }

        mUnderlineIcon = ImageView(context).apply {
            setImageResource(R.drawable.icon_reading_menu_underline)
            imageTintList = ContextCompat.getColorStateList(context,com.tencent.qbar.R.color.eink_s_normal_text_color)
        }
        underlineBtn.addView(mUnderlineIcon, LinearLayout.LayoutParams(fontSizeFollowReader + dip(7), fontSizeFollowReader + dip(7)))

        mUnderlineTextView = TextView(context).apply {
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(ContextCompat.getColorStateList(context,com.tencent.qbar.R.color.eink_s_normal_text_color))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSizeFollowReader - dip(3)).toFloat())
            layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = dip(4)
            }
        }
        underlineBtn.addView(mUnderlineTextView)
        // Measures the longer delete caption so the button stays the same width whichever caption
        // it shows.
        val underlineBtnTextWidth = (mUnderlineTextView.paint.measureText("删除划线") + dip(10)).toInt()
        with(underlineBtn, {
            minimumWidth = Math.max(underlineBtnTextWidth, dip(70))
            onlyShowLeftDivider(0, 0, dimen(com.tencent.qbar.R.dimen.list_divider_height), ContextCompat.getColor(context, com.tencent.qbar.R.color.border_color))
            // Full row height lets the left divider span the whole popup.
            layoutParams = LayoutParams(wrapContent, matchParent)
        })
        addView(underlineBtn)
        mUnderlineBtn = underlineBtn

    }

    /**
     * The button state is set before the change is applied: an existing underline is removed and
     * the button reverts to the add caption; otherwise one is created and the button switches to
     * the delete caption.
     */
    private fun onClickUnderLine(pageView: PageView, startPos: Int, endPos: Int) {
        val underline = UnderlinePlugin.findUnderline(pageView, startPos, endPos, false)
        val needDeleteUnderLine = underline != null
        val page = pageView.page
        if (needDeleteUnderLine) {
            mUnderlineIcon.setImageResource(R.drawable.icon_reading_menu_underline)
            mUnderlineTextView.text = "划线"
            KVLog.EInkLauncher.Annotation_Floating_Layer_Underline_Remove_Touch.report()
            pageView.underline?.remove(underline!!.underline)
            // Removing clears the selection, whereas adding only invalidates it so the new
            // underline redraws under the still-visible selection.
            pageView.page.selection.clear()
            BusLog.Idea.idea.report(WrEinkActionOuterClass.WrEinkAction.eink_action_click_idea_cell_cancel_underline, "book_id:" + page.bookId)
        } else {
            mUnderlineIcon.setImageResource(R.drawable.icon_reading_menu_delete_underline)
            mUnderlineTextView.text = "删除划线"
            KVLog.EInkLauncher.Annotation_Floating_Layer_Underline_Touch.report()
            page.cursor.underlineAction?.newUnderline(page.chapterUid, startPos, endPos)
            pageView.page.selection.invalidate()
            BusLog.Idea.idea.report(WrEinkActionOuterClass.WrEinkAction.eink_action_click_idea_cell_underline, "book_id:" + page.bookId)
        }
        // Passes true when an underline was just added and false when one was removed.
        actionListener?.onClickUnderLine(!needDeleteUnderLine)
    }

    /**
     * A null page view returns early, leaving the range, quote and button from the previous call
     * unchanged.
     */
    fun render(pageView: PageView?, start: Int, end: Int, frameRect: Rect?) {
        if (pageView == null) {
            return
        }
        this.pageView = pageView
        startPos = start
        endPos = end
        anchorFrame = frameRect
        val page = pageView.page
        val quote = page.cursor.getContentInChar(page.chapterUid, start, end, true)
        mQuoteTv.text = quote
        val underline = UnderlinePlugin.findUnderline(pageView, startPos, endPos, false)
        val needDeleteUnderLine = underline != null
        if (needDeleteUnderLine) {
            mUnderlineIcon.setImageResource(R.drawable.icon_reading_menu_delete_underline)
            mUnderlineTextView.text = "删除划线"
        } else {
            mUnderlineIcon.setImageResource(R.drawable.icon_reading_menu_underline)
            mUnderlineTextView.text = "划线"
        }
    }

    fun refreshFontSize(size: Int) {
        fontSizeFollowReader = size
        mQuoteTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSizeFollowReader - context.dip(2)).toFloat())
        mUnderlineTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSizeFollowReader - context.dip(3)).toFloat())
        // Keeps the icon square at the font size plus 7dp, matching the size chosen in init.
        mUnderlineIcon.modifyLinearLayoutParams {
            width = fontSizeFollowReader + context.dip(7)
            height = fontSizeFollowReader + context.dip(7)
        }
        // Re-measures the delete caption at the new text size so the button's minimum width
        // follows the font, never dropping below 70dp.
        with(mUnderlineBtn, {
            val underlineBtnTextWidth = (mUnderlineTextView.paint.measureText("删除划线") + dip(10)).toInt()
            minimumWidth = Math.max(underlineBtnTextWidth, dip(70))
        })
    }

    fun getActionListener(): ActionListener? = actionListener

    fun setActionListener(actionListener: ActionListener?) {
        this.actionListener = actionListener
    }


}
