package com.tencent.calvaza.reader.container.catalog

/**
 * 目录初始化配置类
 */
class CatalogConfig(
        val isForStoryDetail: Boolean,
        val isShowRightIn: Boolean,
        var isForChapter: Boolean = true) {
    /**
     * Reader entry point; isForStoryDetail is always false here.
     */
    companion object {
        @JvmStatic
        fun inReader(isShowRightIn: Boolean, isForChapter: Boolean) = CatalogConfig(false, isShowRightIn, isForChapter)

        /** Story detail entry point: the chapter catalog in the story's own drawer. */
        @JvmStatic
        fun inStoryDetail() = CatalogConfig(true, false)
    }
}
