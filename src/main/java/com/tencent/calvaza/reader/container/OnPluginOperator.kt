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

    /**
     * Told that the selection is about to be shared to the moments timeline (the share item was
     * tapped), before the share runs. Nothing happens unless overridden.
     */
    fun onShareReviewToMoment() {}
}
