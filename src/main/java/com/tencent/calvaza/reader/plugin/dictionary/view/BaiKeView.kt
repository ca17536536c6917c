/*
 * Builds an encyclopedia card for a looked-up word: a bold title row with an arrow icon, and below
 * it a body text cut off after a few lines. The init block creates both rows in code and links
 * them in a packed vertical chain held at the top. render fills the card and makes it clickable
 * only when there is a search term and a non-blank URL; otherwise it hides the card.
 * updateFontSize resizes both texts from one pixel size. baiKeView adds the card from Anko DSL
 * layouts.
 */
package com.tencent.calvaza.reader.plugin.dictionary.view

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.reader.plugin.dictionary.cishu.Baike
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.isSmallDevice
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.imageView
import kotlin.math.roundToInt

class BaiKeView(context: Context) : _QMUIConstraintLayout(context) {
    /**
     * Assigned in the init block below. These have no initializer, because one would run after
     * init and overwrite the value.
     */
    private val buttonView: ConstraintLayout
    private val contentView: TextView

    init {
        backgroundColor = ContextCompat.getColor(context, R.color.white)
        setBorderWidth(context.dimen(R.dimen.border_width))
        setBorderColor(ContextCompat.getColor(context, R.color.black))
        setRadius(context.dimen(com.tencent.calvaza.eink.R.dimen.reader_card_radius))

        // Both ids are generated up front because the button row's constraints point at
        // contentViewId before the content view exists.
        val buttonViewId = QMUIViewHelper.generateViewId()
        val contentViewId = QMUIViewHelper.generateViewId()

        setPadding(dip(20), dip(20), dip(20), dip(20))
        ankoView({ _QMUIConstraintLayout(it) }, 0) {
            id = buttonViewId
            background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)

            // 百科标题
            titleView = ankoView({ WRTextView(it) }, 0) {
                FontSizeManager.fontAdaptive(this) {
                    textSize = FontSizeManager.toFontSize(17f)
                }
                text = "百科释义"
                typeface = Typeface.DEFAULT_BOLD
                setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
                // The title takes its pressed state from the button row, so its color state list
                // changes while the row is pressed.
                isDuplicateParentStateEnabled = true
            }.lparams(width = wrapContent, height = wrapContent)
            imageView {
                val normalDrawable = Drawables.getDrawable(context, R.drawable.icon_general_arrow)!!
                val pressedDrawable = Drawables.getDrawable(context,
                    R.drawable.icon_general_arrow, android.R.color.white)
                // Mutating keeps the alpha of 128 (255 * 0.5 = 127.5, rounded up) from leaking
                // into other users of the same icon. Only this copy is dimmed.
                val disableDrawable = Drawables.getDrawable(context,
                    R.drawable.icon_general_arrow)!!.mutate().apply {
                    alpha = (255 * 0.5).roundToInt()
                }
                // StateListDrawable uses the first entry that matches, so the empty catch-all set
                // must come last or it would hide the disabled and pressed entries.
                val stateDrawable = StateListDrawable().also {
                    it.addState(intArrayOf(-android.R.attr.state_enabled), disableDrawable)
                    it.addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
                    it.addState(intArrayOf(), normalDrawable)
                }
                setImageDrawable(stateDrawable)
                backgroundResource = R.drawable.eink_s_normal_bg_drawable

                isDuplicateParentStateEnabled = true
            }.lparams(width = ViewGroup.LayoutParams.WRAP_CONTENT, height = ViewGroup.LayoutParams.WRAP_CONTENT) {
                rightToRight = constraintParentId
                alignParentVer()
            }
        }.also {
            // Button top meets the parent top and button bottom meets the content top. The content
            // view closes the chain at the parent bottom. Packed with bias 0, both stay at the top
            // when the card is taller than they are.
            it.lparams(width = matchParent, height = wrapContent) {
                topToTop = constraintParentId
                bottomToTop = contentViewId
                verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                // 强制置顶
                verticalBias = 0.0f
            }

            buttonView = it
        }
        // 百科内容
        contentView = ankoView({ WRTextView(it) }, 0) {
            id = contentViewId
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(15f)
            }
            // The body shows at most 3 lines on small devices and 4 elsewhere, with an ellipsis at
            // the end.
            if (context.isSmallDevice()) {
                maxLines = 3
            } else {
                maxLines = 4
            }
            ellipsize = TextUtils.TruncateAt.END
            typeface = Typeface.DEFAULT
            setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
            background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)

        }.lparams(width = matchParent, height = wrapContent) {
            topToBottom = buttonViewId
            bottomToBottom = constraintParentId
            topMargin = dip(8)
        }
    }

    private lateinit var titleView: TextView

    fun render(searchText: String?,
               baike: Baike?,
               onClick: () -> Unit,
               onShow: () -> Unit) {
        val jumpUrl = baike?.baikeUrl
        // The card shows only with a non-null search term and a non-blank URL. A null baike gives
        // a null URL and takes the hidden branch.
        if (searchText != null && !jumpUrl.isNullOrBlank()) {
            buttonView.onClick {
                val intent = CalvaZaFragmentActivity.createIntentForNoDecodeWebView(context, jumpUrl, searchText, true)
                context.startActivity(intent)
                onClick()
            }
            // A tap on the body goes to buttonView.performClick, so both rows run the one listener
            // that opens the URL and calls onClick.
            contentView.onClick {
                buttonView.performClick()
            }
            val content = baike?.content
            contentView.text = content
            // A blank body hides only the text. The card still shows its title row, which stays
            // clickable.
            if (content.isNullOrBlank()) {
                contentView.visibility = View.GONE
            } else {
                contentView.visibility = View.VISIBLE
            }
            this.visibility = View.VISIBLE
            // onShow runs on every render call that shows the card, not only the first.
            onShow()
        } else {
            // Empty listeners replace the ones set by an earlier render, so a reused card cannot
            // open a stale URL.
            buttonView.onClick { }
            contentView.onClick { }
            contentView.text = ""
            this.visibility = View.GONE
        }
    }

    /**
     * fontSizeFollowReader is in pixels. The title is drawn 2dp larger than the body.
     */
    fun updateFontSize(fontSizeFollowReader: Float) {
        FontSizeManager.fontAdaptive(titleView) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeFollowReader + dip(2))
        }
        FontSizeManager.fontAdaptive(contentView) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeFollowReader)
            // Line height scales by 27/17 of the font size. For example, a 34px font gives 34 / 17
            // * 27 = 54px.
            val lineSpace = ((1f * fontSizeFollowReader) / 17.0f * 27f).toInt()
            // The lineHeight setter needs API 28. Older versions instead add fixed extra spacing
            // of about 5.83dp (3.67 * 27 / 17), whatever the font size.
            if(Build.VERSION.SDK_INT >= 28) {
                lineHeight = lineSpace
            } else {
                setLineSpacing(1f * dip(3.67f) * 27.0f / 17f, 1.0f)
            }
        }
    }
}

/**
 * Anko DSL entry that builds a BaiKeView with no theme override and runs init on it.
 */
inline fun ViewManager.baiKeView(init: BaiKeView.() -> Unit): BaiKeView {
    return ankoView({ BaiKeView(it) }, 0, init)
}
