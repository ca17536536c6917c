/*
 * Holds one video's metadata and playback URLs and derives display size, orientation and URL
 * choice from them. A non-blank videoId means the object's own width and height are used; a blank
 * one makes the helpers fall back to urlInfos, with findBestVideoUrl feeding getRealWith and
 * getRealHeight.
 */
package com.tencent.calvaza.review.video

import com.tencent.calvaza.model.customize.UrlInfo

class VideoInfo {
    var isMiniVideo: Boolean = false
    var cmsId = ""
    var videoId = ""
    var cover = ""
    var coverBig = ""
    var sourceReviewId = ""
    var duration: Long = 0
    var urlInfos: List<UrlInfo>? = null
    var width: Int = 0
    var height: Int = 0
    var ratio: Float = 0f       //宽高比
    var resolution: Int = 0     //分辨率
    var mediaId: String = ""
    var mediaName: String = ""
    var mediaIcon: String = ""

    /**
     * Two instances with blank ids compare by identity; otherwise only videoId decides, so a blank
     * id never equals a non-blank one.
     */
    override fun equals(other: Any?): Boolean {
        val videoInfo = other as? VideoInfo
        if (videoInfo != null) {
            return if (videoId.isBlank() && videoInfo.videoId.isBlank()) {
                super.equals(other)
            } else {
                videoInfo.videoId == videoId
            }
        }
        return false
    }

    /**
     * Takes the first entry without checking it, then moves forward while the next entry is at
     * least minWidth wide, stopping at the first narrower one; e.g. widths 1920, 1280, 720 with
     * minWidth 1000 give 1280. A null or empty list gives null.
     */
    fun findBestVideoUrl(minWidth: Int): UrlInfo? {
        if (urlInfos != null) {
            val vUrlSize = urlInfos!!.size
            return if (vUrlSize == 1) {
                urlInfos!![0]
            } else if (vUrlSize > 1) {
                var result: UrlInfo = urlInfos!![0]
                loop@ for (i in 1 until vUrlSize) {
                    val curUrlInfo = urlInfos!![i]
                    if (curUrlInfo.width >= minWidth) {
                        result = curUrlInfo
                    } else {
                        break@loop
                    }
                }
                result
            } else {
                null
            }
        }
        return null
    }

    fun getFirstVideoUrl(): String? = urlInfos?.getOrNull(0)?.url

    // 没有 videoId 时，按 urlInfos 中满足宽度要求的清晰度取宽高
    fun getRealWith(minWidth: Int): Int {
        if (videoId.isBlank()) {
            return findBestVideoUrl(minWidth)?.width ?: 0
        }
        return width
    }

    fun getRealHeight(minWidth: Int): Int {
        if (videoId.isBlank()) {
            return findBestVideoUrl(minWidth)?.height ?: 0
        }
        return height
    }

    /**
     * Vertical means height above 1.6 times width, e.g. 720x1280 (1280 > 1152) is vertical; unless
     * both sizes are positive, isMiniVideo decides.
     */
    fun isVertical(): Boolean {
        if (!videoId.isBlank()) {
            return if (width > 0 && height > 0) {
                height > width * 1.6f
            } else {
                isMiniVideo
            }
        }
        val firstUrlInfo = urlInfos?.getOrNull(0) ?: return false
        return if (firstUrlInfo.width > 0 && firstUrlInfo.height > 0) {
            firstUrlInfo.height > firstUrlInfo.width * 1.6f
        } else {
            isMiniVideo
        }
    }
}
