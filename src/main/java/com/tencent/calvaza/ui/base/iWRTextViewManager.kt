package com.tencent.calvaza.ui.base

/**
 * A text view whose look is picked from the app's text styles by one number (see
 * TextTools.TextStyle): title bars ask their title view for style 4, section headers for 3.
 */
@Suppress("ClassName")
interface iWRTextViewManager {
    fun setTextStyle(textStyle: Int)
}
