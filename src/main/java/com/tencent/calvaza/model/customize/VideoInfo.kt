/*
 * Describes a video and chooses a playback URL and display size for it. An object with a blank
 * videoId is treated as link-based: its size and orientation come from the urlInfos entries.
 * Otherwise they come from its own width and height fields. findBestVideoUrl does the URL choice,
 * and getRealHeight and getRealWith read their size from the entry it returns.
 */
package com.tencent.calvaza.model.customize

class VideoInfo {
    var urlInfos: MutableList<UrlInfo>? = null
    var videoId = ""
    var width = 0
    var height = 0
    var isMiniVideo = false
    var cover = ""
    var coverBig = ""
    var mediaId = ""
    var mediaName = ""
    var mediaIcon = ""
    var cmsId: String = ""
    var duration = 0L
    var resolution = 0
    var ratio = 0f
    var sourceReviewId = ""

    /**
     * When both videoIds are blank, the objects are equal only if they are the same instance;
     * otherwise only videoId is compared, so a blank id and a non-blank id are never equal.
     */
    override fun equals(other: Any?): Boolean = other
        .takeIf { it is VideoInfo }
        ?.let { it as VideoInfo }
        ?.let { otherVideoInfo ->
            if (videoId.isBlank() && otherVideoInfo.videoId.isBlank()) {
                super.equals(other)
            } else {
                otherVideoInfo.videoId == videoId
            }
        }
        ?: false


    /**
     * Walks urlInfos in list order and keeps the last entry whose width is at least the given
     * width, stopping at the first narrower one and falling back to the first entry; e.g. widths
     * 1080, 720, 480 with width 700 gives the 720 entry.
     */
    fun findBestVideoUrl(width: Int): UrlInfo? {
        return urlInfos?.run {
            if (size == 1) {
                // 只有一条链接的时候，显示这个
                get(0)
            } else {
                var bestVideo: UrlInfo = get(0)
                // 依次向后取，遇到宽度不足的链接即停止
                for (i in 1 until size) {
                    val urlInfo = get(i)
                    if (urlInfo.width < width) {
                        break
                    }
                    bestVideo = urlInfo
                }
                bestVideo
            }
        }
    }

    fun getFirstVideoUrl(): String? {
        return urlInfos?.getOrNull(0)?.url
    }

    fun getRealHeight(pw: Int): Int {
        return if (videoId.isBlank()) {
            findBestVideoUrl(pw)?.height ?: 0
        } else {
            height
        }
    }

    fun getRealWith(pw: Int): Int {
        return if (videoId.isBlank()) {
            findBestVideoUrl(pw)?.width ?: 0
        } else {
            width
        }
    }

    fun isVertical(): Boolean {
        if (videoId.isBlank()) {
            val firstInfo = urlInfos?.getOrNull(0)
            return if (firstInfo != null) {
                if (firstInfo.width > 0 && firstInfo.height > 0) {
                    // Vertical means the height exceeds 1.6 times the width; e.g. 720x1280 gives
                    // 1280 > 1152, so it is vertical, and the same rule applies to the object's
                    // own size below.
                    firstInfo.height > firstInfo.width * 1.6f
                } else {
                    // When the dimensions are zero or negative, the isMiniVideo flag decides the
                    // orientation instead.
                    isMiniVideo
                }
            } else {
                false
            }
        } else {
            return if (width > 0 && height > 0) {
                if (height > width * 1.6f) {
                    true
                } else {
                    false
                }
            } else {
                isMiniVideo
            }
        }
    }
}
