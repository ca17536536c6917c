/*
 * Describes a video and decides which size and URL to use. When videoId is set, the object's own
 * width and height count; when it is blank, sizes come from the urlInfos entries, through
 * findBestVideoUrl or the first entry.
 */
package com.tencent.calvaza.model.customizeDomain

class VideoInfo {
    var cmsId: String = ""
    var videoId: String = ""
    var cover: String = ""
    var coverBig: String = ""
    var ratio: Float = 0.toFloat()
    var width: Int = 0
    var height: Int = 0
    var duration: Long = 0
    var isMiniVideo: Boolean = false
    var urlInfos: List<UrlInfo>? = null
    var resolution: Int = 0

    var sourceReviewId = ""

    //media info
    var mediaId = ""
    var mediaName = ""
    var mediaIcon = ""

    /**
     * Matches on videoId; when both ids are blank, or this id is blank and the other object is not
     * a VideoInfo, identity decides.
     */
    override fun equals(`object`: Any?): Boolean {
        return if ((`object` as? VideoInfo)?.videoId.isNullOrBlank() && videoId.isNullOrBlank())
            super.equals(`object`) else
            (`object` as? VideoInfo)?.videoId == videoId
    }

    /**
     * 找出合适的视频分辨率
     * 从第二个链接起，只要宽度不小于指定值就继续向下取，返回最后取到的链接
     */
    fun findBestVideoUrl(resolution: Int): UrlInfo? {
        // Walks entries in list order: widths 1080, 720, 480 with resolution 600 give 720, since
        // 480 stops the walk; the first entry is kept even when narrower; null urlInfos gives
        // null.
        var url: UrlInfo? = null
        urlInfos?.also {
            if (it.size == 1) {
                url = it[0]
            } else {
                url = it[0]
                val len = it.size
                var i = 1
                while (i < len) {
                    if (it[i].width >= resolution) {//还没超过指定分辨率-继续向下找
                        url = it[i]
                        i++
                    } else {
                        break
                    }
                }
            }
        }
        return url
    }

    fun getFirstVideoUrl(): String? {
        return urlInfos?.getOrNull(0)?.url
    }

    /**
     * getRealWith follows the same rule: own field when videoId is set, otherwise the best URL's
     * size, or 0 without one.
     */
    fun getRealHeight(resolution: Int): Int {
        return if (!videoId.isNullOrBlank()) {
            height
        } else findBestVideoUrl(resolution)?.height ?: 0
    }

    fun getRealWith(resolution: Int): Int {
        return if (!videoId.isNullOrBlank()) {
            width
        } else findBestVideoUrl(resolution)?.width ?: 0
    }

    /**
     * Vertical when height exceeds 1.6 times width, e.g. 720 by 1280 since 1280 > 1152; an unknown
     * size defers to isMiniVideo.
     */
    fun isVertical(): Boolean {
        if (videoId.isNullOrBlank()) {
            urlInfos?.getOrNull(0)?.also {
                return if (it.width > 0 && it.height > 0) {
                    it.height > it.width * 1.6F
                } else {
                    isMiniVideo
                }
            }
            return false
        } else {
            return if (width > 0 && height > 0) {
                height > width * 1.6F
            } else {
                isMiniVideo
            }
        }
    }
}
