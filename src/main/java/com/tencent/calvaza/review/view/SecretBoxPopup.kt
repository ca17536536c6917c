/*
 * Shows a full-screen popup with four stacked visibility options, checks the one that matches
 * listener.state, and on a tap writes that option's index (0 to 3) back into listener.state before
 * dismissing. The listener is both the source of the starting selection and the place the choice
 * is stored. State is read once, while the popup is built, so a later change to listener.state is
 * not reflected while it is open. Row width depends on the SFB device checks, and taps on the
 * blank area close the window.
 */
package com.tencent.calvaza.review.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.LinearLayout
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.popup.QMUIFullScreenPopup
import com.tencent.calvaza.eink.sfb.SFB
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip

/**
 * Option indices are fixed by the click handlers and match the top-to-bottom order: 0, 1, 2, 3.
 */
@StabilityInferred(parameters = 0)
class SecretBoxPopup(context: Context, val listener: SecretBoxListener) : QMUIFullScreenPopup(context) {

    init {
        // Rounded white card with a border that holds the rows vertically. It has 35dp top and
        // bottom padding and no side padding, so the rows span the full card width.
        val contanier = QMUILinearLayout(context).apply {
            backgroundColor = Color.WHITE
            borderColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.border_color)
            borderWidth = dimen(com.tencent.qbar.R.dimen.border_width)
            radius = context.dip(16)
            setPadding(0, context.dip(35), 0, context.dip(35))
            orientation = LinearLayout.VERTICAL
        }
        val public = SecretDialogItemView(
            context,
            com.tencent.calvaza.eink.R.drawable.icon_public_big,
            "公开",
            "所有人可见",
            com.tencent.weread.qr.R.drawable.icon_checkmark
        )
        val follow = SecretDialogItemView(
            context,
            com.tencent.calvaza.eink.R.drawable.icon_followed_big,
            "关注",
            "仅互相关注可见",
            com.tencent.weread.qr.R.drawable.icon_checkmark
        )
        val private = SecretDialogItemView(
            context,
            com.tencent.calvaza.eink.R.drawable.icon_private_big,
            "私密",
            "仅自己可见",
            com.tencent.weread.qr.R.drawable.icon_checkmark
        )
        val blacklist = SecretDialogItemView(
            context,
            com.tencent.calvaza.eink.R.drawable.icon_blockfriends_big,
            "屏蔽好友",
            "仅未关注你的人可见",
            com.tencent.weread.qr.R.drawable.icon_checkmark
        )
        // Each handler stores its fixed index and dismisses. Checks are not redrawn here, so a new
        // choice shows only when a popup is built again.
        public.onClick {
            listener.state = 0
            dismiss()
        }
        follow.onClick {
            listener.state = 1
            dismiss()
        }
        private.onClick {
            listener.state = 2
            dismiss()
        }
        blacklist.onClick {
            listener.state = 3
            dismiss()
        }
        // Exactly one row is checked when state is 0 to 3. Any other value leaves all four
        // unchecked, and setChecked then hides every checkmark.
        val state = listener.state
        public.isChecked = state == 0
        follow.isChecked = state == 1
        private.isChecked = state == 2
        blacklist.isChecked = state == 3

        // Row width is 425dp when SFB.isRK() holds. Otherwise it is 320dp when either isOnyx check
        // holds, and otherwise three quarters of the screen width. That last case divides first in
        // integers, e.g. a 1072px screen gives 1072/4*3 = 804px.
        val containerWidth = when {
            SFB.isRK() -> {
                context.dip(425)
            }
            else -> {
                if (SFB.isOnyx() || SFB.isOnyxThirdGeneration()) context.dip(320) else QMUIDisplayHelper.getScreenWidth(
                    context
                ) / 4 * 3
            }
        }
        // Rows are added in index order, so each row's position matches the value its handler
        // stores. Every row is 80dp tall.
        contanier.addView(
            public,
            LinearLayout.LayoutParams(containerWidth, context.dip(80))
        )
        contanier.addView(
            follow,
            LinearLayout.LayoutParams(containerWidth, context.dip(80))
        )
        contanier.addView(
            private,
            LinearLayout.LayoutParams(containerWidth, context.dip(80))
        )
        contanier.addView(
            blacklist,
            LinearLayout.LayoutParams(containerWidth, context.dip(80))
        )
        addView(
            contanier,
            androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(
                wrapContent,
                wrapContent
            ).apply {
                // Ties the card to all four parent edges, which with wrap-content size centres it.
                alignParent4()
            }
        )
        // No window dim is used; the shade behind the card comes only from the mask colour set as
        // the window background next.
        dimAmount(0.0f)
        mWindow.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, com.tencent.qbar.R.color.mask)))
        mWindow.animationStyle = com.tencent.calvaza.eink.R.style.WRReaderListPopupAnimation
        mWindow.setOutsideTouchable(true)
        mWindow.setTouchable(true)
        mWindow.setFocusable(true)
        // Blank taps around the card close the popup without changing listener.state.
        onBlankClick {
            dismiss()
        }
    }
}
