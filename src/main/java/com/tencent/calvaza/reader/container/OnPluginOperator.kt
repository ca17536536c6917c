package com.tencent.calvaza.reader.container

import android.graphics.Rect

interface OnPluginOperator {
    fun onBookMarkMake()
    fun onClearUnderLine()
    fun onShowDictionary()

    /**
     * Default is a new empty Rect on every call.
     */
    fun getLocationRect(): Rect = Rect()
    fun setItemTitle(actionId: Int, title: String)
    fun setItemIcon(actionId: Int, iconId: Int)
}
