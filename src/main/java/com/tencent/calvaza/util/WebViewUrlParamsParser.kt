/*
 * Reads the query string of a reader web page URL and turns known keys into status bar and
 * navigation bar settings held in the public fields. parse splits off the query, passes it to
 * parseParameters for key and value pairs, and then sets flags and colors only for keys that are
 * present. Fields for absent keys keep their defaults or the values from an earlier parse, since
 * nothing is reset between calls. A boolean key is on only for the value 1, and each color is set
 * together with its has-flag only when Color.parseColor accepts the value.
 */
package com.tencent.calvaza.util

import android.graphics.Color

/**
 * 阅读器webview链接的解析
 */
class WebViewUrlParamsParser {
    // url query 的参数映射map
    var urlQueryParams: Map<String, String> = HashMap()
    // 状态栏是否深色模式
    var isStatusBarDarkMode = false
    // 导航条是否显示顶部边界线和阴影，默认显示
    var needShowTopBarDividerAndShadow = true
    // 导航条是否滑动显示隐藏顶部边界线和阴影
    var needScrollChangeTopBarDividerAndShadow = true
    // 导航条是否滑动改变背景
    var needScrollChangeTopBarBg = false
    // 导航条是否滑动显示标题
    var needScrollChangeTopBarTitle = false
    // 导航条是否有自定义背景色
    var hasTopBarBackgroundColor = false
    // 导航条的背景色
    var topBarBackgroundColor = Color.WHITE
    // 导航条是否有自定义标题色
    var hasTopBarTitleColor = false
    // 导航条的标题色
    var topBarTitleColor = Color.WHITE
    // 导航条是否有自定义tint色，用于关闭图标、返回图标、右上角图标、按钮图标的颜色
    var hasTopBarTintColor = false
    // 导航条的Tint色，关闭图标、返回图标、右上角图标、按钮图标的颜色
    var topBarTintColor = Color.WHITE

    /**
     * 解析url，将url中query的参数放置到Map中
     *
     * 参数的值用=连接
     *
     * @param url 传入的 Url
     */
    fun parse(url: String) {
        // Only the text between the first and second '?' is read as the query; dropLastWhile
        // removes the trailing empty part, so a URL ending in '?' counts as having no query.
        val urlParts = url.split("\\?".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (urlParts.size >= 2) {
            val queriesParts = urlParts[1]
            // Replaces the whole map; when there is no query, the map from an earlier call stays
            // in place.
            urlQueryParams = parseParameters(queriesParts)
        }
        if (urlQueryParams.isEmpty()) {
            return
        }
        // Values are used as they stand, with no percent decoding; any value other than 1,
        // including an empty one, sets the boolean to false.
        urlQueryParams.forEach { (key, value) ->
            when (key) {
                "isAnimateNavBarShadow" ->
                    needScrollChangeTopBarDividerAndShadow = "1" == value
                "isAnimateNavBarBackground" ->
                    needScrollChangeTopBarBg = "1" == value
                "isShowNavBarShadow" ->
                    needShowTopBarDividerAndShadow = "1" == value
                "isAnimateTitleView" ->
                    needScrollChangeTopBarTitle = "1" == value
                "isStatusbarLight" ->
                    isStatusBarDarkMode = "1" == value
                "navBarBackgroundColor" ->
                    try {
                        // If parseColor throws on the value, both the color and
                        // hasTopBarBackgroundColor keep their previous values; the two color keys
                        // below follow the same rule.
                        topBarBackgroundColor = Color.parseColor(value)
                        hasTopBarBackgroundColor = true
                    } catch (e: Exception) {
                    }

                "navBarTitleColor" ->
                    try {
                        topBarTitleColor = Color.parseColor(value)
                        hasTopBarTitleColor = true
                    } catch (e: Exception) {
                    }

                "navBarTintColor" ->
                    try {
                        topBarTintColor = Color.parseColor(value)
                        hasTopBarTintColor = true
                    } catch (e: Exception) {
                    }

            }
        }
        // Done after the loop because HashMap iteration order is not fixed: whatever order the
        // keys came in, hiding the divider also turns off its scroll animation.
        needScrollChangeTopBarDividerAndShadow =
            needScrollChangeTopBarDividerAndShadow and needShowTopBarDividerAndShadow
    }

    companion object {
        /**
         * Splits on '&' and then on the first '=' in each piece; for example, a=1&b&c= maps a to 1
         * and c to an empty value, while b is dropped for having no '='.
         */
        fun parseParameters(queriesStr: String): Map<String, String> {
            if (queriesStr.isEmpty()) {
                return HashMap()
            }
            val queries: MutableMap<String, String> = HashMap()
            var index = 0
            do {
                var nameEnd = queriesStr.indexOf('&', index)
                if (nameEnd == -1) {
                    nameEnd = queriesStr.length
                }
                var valueStart = queriesStr.indexOf('=', index)
                // An '=' found past the next '&' belongs to a later piece, so the current piece is
                // treated as having none.
                if (valueStart > nameEnd || valueStart == -1) {
                    valueStart = nameEnd
                }
                // True only when this piece contains an '=', because without one valueStart equals
                // nameEnd.
                if (valueStart + 1 <= nameEnd) {
                    val key = queriesStr.substring(index, valueStart)
                    val value = queriesStr.substring(valueStart + 1, nameEnd)
                    // A repeated key keeps its last value, and a piece starting with '=' stores an
                    // empty key.
                    queries[key] = value
                }
                // Moves past the '&'; a trailing '&' ends the loop because index then reaches the
                // length.
                index = nameEnd + 1
            } while (index < queriesStr.length)

            return queries
        }
    }
}
