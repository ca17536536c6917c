/*
 * A list header row that shows a time-of-day greeting joined to the user's display name, a fixed
 * heading beneath it, and a rounded bordered button on the right that starts hidden. The init
 * block builds every child in code. The name and the heading are constrained to end at the
 * button's left edge, using an id generated before the button exists. After construction, render
 * fills the greeting line, receivePartClickAction attaches the button's handler, and
 * toggleReceivePart shows or hides the button and sets its label.
 */
package com.tencent.calvaza.discover.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.ui.toStateList
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiHeavyTextView
import java.util.Calendar
import java.util.Objects
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.wrapContent

class UserInfoView(context: Context) : _QMUIConstraintLayout(context) {
    /**
     * Greeting plus user name on one line, ellipsized at the end when it does not fit.
     */
    private val name: AppCompatTextView
    private var recentReadTitle: SiYuanSongTiHeavyTextView? = null
    /**
     * Both lateinit fields are assigned in init, so they are set before any public method can run.
     */
    private lateinit var receiveMembercardPart: QMUILinearLayout
    private lateinit var receiveMembercardTextView: WRTextView

    init {
        // Draws only a bottom divider with no side insets, using the list divider height and
        // divider color.
        onlyShowBottomDivider(0, 0, dimen(R.dimen.list_divider_height), ContextCompat.getColor(context, R.color.divider))
        topPadding = dip(12)
        bottomPadding = dip(13)
        // Keeps the row at least 76dp tall even when the button is gone and only the texts set the
        // height.
        minHeight = dip(76)
        // Id of the receive part, generated up front so the texts on the left can be constrained to it
        val receivePartId = QMUIViewHelper.generateViewId()
        name = ankoView(::WRTextView, 0) {
            lparams(width = 0, height = wrapContent) {
                // When the button is GONE, ConstraintLayout collapses it to a point near the right
                // edge, so the name can take almost the full width.
                rightToLeft = receivePartId
                rightMargin = dip(4)
                topMargin = dip(4)
                bottomMargin = dip(5)
                topToTop = constraintParentId
                leftToLeft = constraintParentId
                // With width 0, MATCH_CONSTRAINT_WRAP and constrainedWidth, the text wraps its
                // content but is capped at the space left of the button, so long names ellipsize
                // instead of overlapping it.
                constrainedWidth = true
                // Bias 0 keeps a short name pinned to the left instead of centered in the
                // available space.
                horizontalBias = 0f
                horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                matchConstraintDefaultWidth = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_WRAP
            }
            id = QMUIViewHelper.generateViewId()
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(20f)
            }
            singleLine = true
            ellipsize = TextUtils.TruncateAt.END
            typeface = Typeface.DEFAULT_BOLD
        }

        recentReadTitle = ankoView(::SiYuanSongTiHeavyTextView, 0) {
            lparams(width = wrapContent, height = wrapContent) {
                // Placed below the name and left-aligned with it, with the same right limit at the
                // button.
                topToBottom = name.id
                rightToLeft = receivePartId
                rightMargin = dip(4)
                topMargin = dip(11f)
                leftToLeft = name.id
                constrainedWidth = true
                horizontalBias = 0f
            }
            text = "最近阅读"
            textSize = FontSizeManager.toFontSize(24f)
        }

        receiveMembercardPart = ankoView(::_QMUILinearLayout, 0) {
            id = receivePartId
            setBorderWidth(dip(1))
            setBorderColor(Color.BLACK)
            setRadius(dip(100))
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            background = ColorDrawable(Color.WHITE).toStateList(ColorDrawable(Color.BLACK))
            setPadding(dip(5), dip(6), dip(11), dip(6))
            // Stays hidden until toggleReceivePart is called with visible set to true.
            visibility = View.GONE
            ankoView(::AppCompatImageView, 0) {
                layoutParams = LinearLayout.LayoutParams(dip(24), dip(24))
                imageResource = com.tencent.calvaza.eink.R.drawable.icon_card_member
                imageTintList = ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color)
            }
            receiveMembercardTextView = ankoView(::WRTextView, 0) {
                id = QMUIViewHelper.generateViewId()
                layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).also {
                    it.leftMargin = dip(3)
                }
                typeface = Typeface.DEFAULT_BOLD
                FontSizeManager.fontAdaptive(this) {
                    textSize = FontSizeManager.toFontSize(17f)
                    // Default label, replaced by the text passed to toggleReceivePart.
                    text = "领取墨水屏专属年卡"
                    setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
                }
            }
            ankoView(::AppCompatImageView, 0) {
                layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).also {
                    it.leftMargin = dip(2)
                }
                imageResource = R.drawable.icon_general_arrow
            }.imageTintList = ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color)
        }.lparams(width = wrapContent, height = wrapContent) {
            // The button is pinned to the right and centered vertically; the 3dp bottom margin
            // lifts it slightly.
            topToTop = constraintParentId
            rightToRight = constraintParentId
            bottomToBottom = constraintParentId
            bottomMargin = dip(3)
            verticalBias = 0.5f
        }

    }

    private fun getTip(): String {
        // Picks the greeting by the current hour: for example, hour 14 falls in 14..18, and hours
        // 0 to 4 reach the else branch.
        return when (Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
            in 5..8 -> "早上好 · "
            in 9..11 -> "上午好 · "
            in 12..13 -> "中午好 · "
            in 14..18 -> "下午好 · "
            in 19..23 -> "晚上好 · "
            else -> "凌晨了 · "
        }
    }

    fun receivePartClickAction(clickAction: () -> Unit) {
        // The handler only fires while the button is visible, because GONE views receive no
        // clicks.
        receiveMembercardPart.onClick { clickAction() }
    }

    fun render(user: User) {
        // The greeting is computed here, so it changes with the time only when render is called
        // again.
        name.text = getTip() + ServiceHolder.userHelper.getUserNameShowForMySelf(user)
    }

    fun toggleReceivePart(visible: Boolean, showText: CharSequence) {
        Objects.toString(showText)
        receiveMembercardPart.visibility = if (visible) View.VISIBLE else View.GONE
        // The label is set even when the button is being hidden.
        receiveMembercardTextView.text = showText
    }

}
