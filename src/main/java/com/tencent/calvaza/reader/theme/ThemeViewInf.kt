/*
 * Hooks a reader view can implement for theming, each with a default: a view id, a chance to swap
 * the theme resource before it is applied, and an empty update callback.
 */
package com.tencent.calvaza.reader.theme

import androidx.annotation.IdRes
import androidx.annotation.StyleRes

import com.tencent.weread.qr.R

interface ThemeViewInf {
    @IdRes
    fun getThemeViewId(): Int {
        return R.id.reader_empty_theme
    }

    /**
     * 用于修改实际使用的主题
     * @param themeResId 当前实际使用的theme id
     * @return 新的theme id
     */
    @StyleRes
    fun interceptTheme(themeResId: Int): Int {
        return themeResId
    }

    /**
     * 根据当前的主题，对内部的view等等进行处理
     */
    fun updateTheme(@StyleRes themeResId: Int) {
    }

}
