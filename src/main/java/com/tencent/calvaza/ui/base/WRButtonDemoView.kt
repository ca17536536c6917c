/*
 * Builds a vertical, horizontally centred column of eight WRButton samples on a lightened app
 * background. Each button type appears twice: as a large full-width button and as a small one.
 * Every button is created through ankoView with a factory that wraps the context in a button
 * style, so the style reaches the button's constructor. The lambda after each factory then sets
 * the type, corner radius and text, and lparams sets the height from the matching dimension
 * resource.
 */
package com.tencent.calvaza.ui.base

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.Gravity

import androidx.core.content.ContextCompat

import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui._WRLinearLayout

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class WRButtonDemoView(context: Context) : _WRLinearLayout(context) {
    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        // The same horizontal content padding is used on all four sides.
        val padding = dimen(com.tencent.calvaza.aidl.R.dimen.content_padding_horizontal)
        setPadding(padding, padding, padding, padding)


        setBackgroundColor(ContextCompat.getColor(context, R.color.app_bg_lighten));
        // Passing 0 as the theme leaves Anko's context unwrapped, so the only styling comes from
        // the ContextThemeWrapper built in the factory.
        ankoView({ WRButton(ContextThemeWrapper(it, R.style.btn_large)) }, 0) {
            // Large buttons pair btn_radius_large with btn_height_large, and small ones pair
            // btn_radius with btn_height, so radius and height always come from the same size.
            setButtonType(0, dimen(R.dimen.btn_radius_large))
            text = "theme large"
        }.lparams(matchParent, dimen(R.dimen.btn_height_large))
        ankoView({ WRButton(ContextThemeWrapper(it, com.tencent.calvaza.aidl.R.style.btn_small)) }, 0) {
            setButtonType(0, dimen(R.dimen.btn_radius))
            text = "theme"
        }.lparams(wrapContent, dimen(R.dimen.btn_height)) {
            // Every button after the first gets a 10dp top gap, while the first sits directly
            // under the padding.
            topMargin = dip(10)
        }

        ankoView({ WRButton(ContextThemeWrapper(it, R.style.btn_large)) }, 0) {
            setButtonType(0, dimen(R.dimen.btn_radius_large))
            text = "normal large"
        }.lparams(matchParent, dimen(R.dimen.btn_height_large)) {
            topMargin = dip(10)
        }
        ankoView({ WRButton(ContextThemeWrapper(it, com.tencent.calvaza.aidl.R.style.btn_small)) }, 0) {
            setButtonType(0, dimen(R.dimen.btn_radius))
            text = "normal"
        }.lparams(wrapContent, dimen(R.dimen.btn_height)) {
            topMargin = dip(10)
        }

        ankoView({ WRButton(ContextThemeWrapper(it, R.style.btn_large)) }, 0) {
            setButtonType(3, dimen(R.dimen.btn_radius_large))
            text = "ghost large"
        }.lparams(matchParent, dimen(R.dimen.btn_height_large)) {
            topMargin = dip(10)
        }
        ankoView({ WRButton(ContextThemeWrapper(it, com.tencent.calvaza.aidl.R.style.btn_small)) }, 0) {
            setButtonType(3, dimen(R.dimen.btn_radius))
            text = "ghost"
        }.lparams(wrapContent, dimen(R.dimen.btn_height)) {
            topMargin = dip(10)
        }
        ankoView({ WRButton(ContextThemeWrapper(it, R.style.btn_large)) }, 0) {
            setButtonType(4, dimen(R.dimen.btn_radius_large))
            text = "gray large"
        }.lparams(matchParent, dimen(R.dimen.btn_height_large)) {
            topMargin = dip(10)
        }
        ankoView({ WRButton(ContextThemeWrapper(it, com.tencent.calvaza.aidl.R.style.btn_small)) }, 0) {
            setButtonType(4, dimen(R.dimen.btn_radius))
            text = "gray"
        }.lparams(matchParent, dimen(R.dimen.btn_height)) {
            topMargin = dip(10)
        }
    }
}
