/*
 * Builds a demo screen that stacks eight styled buttons vertically on a padded, tinted background.
 * They come in large/small pairs that share a button type passed to setButtonType (0, 0, 3, 4).
 * Large buttons use the large style, corner radius and height. Small ones use the regular style,
 * radius and height. Each wrButton call adds its child in call order, so the source order is the
 * on-screen order.
 */
package com.tencent.calvaza.account.fragment

import com.tencent.calvaza.ui.wrButton
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.tencent.calvaza.account.R
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRButton
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class WRButtonDemoView(context: Context) : _QMUILinearLayout(context) {
    init {
        // Vertical stacking with horizontal centering means wrap-content buttons sit centered,
        // while match-parent buttons span the padded width.
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL

        // The horizontal content padding is reused for all four sides, so the top and bottom
        // insets equal the side insets.
        setPadding(
                dimen(R.dimen.content_padding_horizontal),
                dimen(R.dimen.content_padding_horizontal),
                dimen(R.dimen.content_padding_horizontal),
                dimen(R.dimen.content_padding_horizontal)
        )
        setBackgroundColor(ContextCompat.getColor(context, R.color.app_bg_lighten))

        // The style, radius and height are picked as a matched large set; changing one without the
        // others mixes sizes within a button.
        wrButton(R.style.btn_large) {
            setButtonType(0, dimen(R.dimen.btn_radius_large))
            text = "theme large"
        }.lparams(width = matchParent, height = dimen(R.dimen.btn_height_large))
        // From here on, every button gets a 10dp top margin; the first has none, so only the
        // padding separates it from the top edge.
        wrButton(R.style.btn_small) {
            setButtonType(0, dimen(R.dimen.btn_radius))
            text = "theme"
        }.lparams(width = wrapContent, height = dimen(R.dimen.btn_height)){
            topMargin = dip(10)
        }

        wrButton(R.style.btn_large) {
            setButtonType(0, dimen(R.dimen.btn_radius_large))
            text = "normal large"
        }.lparams(width = matchParent, height = dimen(R.dimen.btn_height_large)){
            topMargin = dip(10)
        }
        wrButton(R.style.btn_small) {
            setButtonType(0, dimen(R.dimen.btn_radius))
            text = "normal"
        }.lparams(width = wrapContent, height = dimen(R.dimen.btn_height)){
            topMargin = dip(10)
        }

        // The type value is passed through to WRButton as it stands; its meaning is defined there.
        wrButton(R.style.btn_large) {
            setButtonType(3, dimen(R.dimen.btn_radius_large))
            text = "ghost large"
        }.lparams(width = matchParent, height = dimen(R.dimen.btn_height_large)){
            topMargin = dip(10)
        }
        wrButton(R.style.btn_small) {
            setButtonType(3, dimen(R.dimen.btn_radius))
            text = "ghost"
        }.lparams(width = wrapContent, height = dimen(R.dimen.btn_height)){
            topMargin = dip(10)
        }

        wrButton(R.style.btn_large) {
            setButtonType(4, dimen(R.dimen.btn_radius_large))
            text = "gray large"
        }.lparams(width = matchParent, height = dimen(R.dimen.btn_height_large)){
            topMargin = dip(10)
        }
        wrButton(R.style.btn_small) {
            setButtonType(4, dimen(R.dimen.btn_radius))
            text = "gray"
        }.lparams(width = matchParent, height = dimen(R.dimen.btn_height)){
            topMargin = dip(10)
        }
    }
}
