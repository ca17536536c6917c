/*
 * Mutable data class holding a button's text, text color and button color.
 */
package com.tencent.calvaza.ds.view

import androidx.compose.ui.graphics.Color

data class  ButtonState(
    var text: String,
    var textColor: Color,
    var buttonColor: Color
)
