/*
 * Reads top bar and status bar styling options from a URL's query string into public fields. Those
 * fields start at fixed defaults, and the caller reads them after parse. Fields are not reset
 * between calls, so a second parse on the same instance keeps any value it does not override.
 */
package com.tencent.calvaza.ui.webview

import android.graphics.Color


class WebViewUrlParamsParser {
    var hasTopBarTintColor = false
    var hasTopBarTitleColor = false
    var hasTopBarBackgroundColor = false
    var needScrollChangeTopBarTitle = false
    var needShowTopBarDividerAndShadow = true
    var needScrollChangeTopBarDividerAndShadow = true
    var needScrollChangeTopBarBg = false
    var isStatusBarDarkMode = false
    var topBarTintColor = Color.WHITE
    var topBarTitleColor = Color.WHITE
    var topBarBackgroundColor = Color.WHITE
    var urlQueryParams: Map<String, String> = HashMap()

    fun parse(url: String) {
        // For "page?navBarTintColor=%23fff" this gives ["page", "navBarTintColor=%23fff"].
        // Trailing empty pieces are dropped, so "page?" gives a size of one, and any text after a
        // second '?' is ignored.
        val params = Regex("\\?").split(url).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (params.size >= 2) {
            urlQueryParams = com.tencent.calvaza.util.WebViewUrlParamsParser.parseParameters(params[1])
        }

        // Returning here also skips the final shadow rule. The defaults already satisfy it, since
        // both fields start as true.
        if (urlQueryParams.isEmpty()) {
            return
        }

        for ((key, value) in urlQueryParams) {
            // A bad color makes Color.parseColor throw before its has-flag is set, so the color
            // and its flag keep their earlier values. Unknown keys are ignored, and boolean keys
            // count as true only for the exact value "1".
            try {
                when (key) {
                    "navBarTitleColor" -> {
                        topBarTitleColor = Color.parseColor(value)
                        hasTopBarTitleColor = true
                    }
                    "isAnimateTitleView" -> needScrollChangeTopBarTitle = "1" == value
                    "navBarBackgroundColor" -> {
                        topBarBackgroundColor = Color.parseColor(value)
                        hasTopBarBackgroundColor = true
                    }
                    "navBarTintColor" -> {
                        topBarTintColor = Color.parseColor(value)
                        hasTopBarTintColor = true
                    }
                    "isShowNavBarShadow" -> needShowTopBarDividerAndShadow = "1" == value
                    "isAnimateNavBarShadow" -> needScrollChangeTopBarDividerAndShadow = "1" == value
                    "isAnimateNavBarBackground" -> needScrollChangeTopBarBg = "1" == value
                    "isStatusbarLight" -> isStatusBarDarkMode = "1" == value
                }
            } catch (ignore: Exception) {
            }

        }

        // Animating the shadow requires the shadow to be shown. For example, isShowNavBarShadow=0
        // together with isAnimateNavBarShadow=1 still leaves the animation off.
        needScrollChangeTopBarDividerAndShadow = needScrollChangeTopBarDividerAndShadow and needShowTopBarDividerAndShadow
    }
}
