package com.tencent.calvaza.reader.container.touch.selection

/**
 * HEADER and BITMAP split titles by render mode: drawn as text or as an image.
 */
enum class SelectionType {
    /**
     * 渲染出来的标题文本，当标题使用非纯文本渲染模式时
     */
    HEADER,

    /**
     * "画"出来的标题
     * 1、把标题当做图片"画"出来，
     * 2、把文字当作图片处理
     */
    BITMAP,

    /**
     * 正常的文本
     */
    NORMAL,

    /**
     * 翻译模式
     */
    TRANSLATE
}
