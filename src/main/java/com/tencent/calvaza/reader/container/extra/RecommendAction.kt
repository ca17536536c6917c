/*
 * Hook for syncing book recommendations; the default does nothing.
 */
package com.tencent.calvaza.reader.container.extra

interface RecommendAction {
    fun syncBookRecommend() {}
}
