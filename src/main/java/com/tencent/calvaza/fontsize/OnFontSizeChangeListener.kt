package com.tencent.calvaza.fontsize

/**
 * Levels passed are clamped to 0..4 and always differ.
 */
interface OnFontSizeChangeListener {
    /**
     * 字体切换监听，由 FontSizeManager#setCurrentFontSize 触发
     * @param oldSize 旧字体大小
     * @param newSize 新字体大小
     */
    fun onFontSizeChange(oldSize: Int, newSize: Int)
}
