/*
 * Carries three album timestamps for kotlinx serialization, each falling back to 0 when its key is
 * missing. Two properties read JSON keys spelled differently from their names: srcMtime and
 * maxTrackCtime.
 */
package com.tencent.calvaza.ds.album

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AlbumInfoUpdateTime(
    /**
     * 专辑信息的更新时间
     * **updateTime**
     */
    val updateTime: Long = 0,
    /**
     * 全量章节列表的最新更新时间
     * **srcMTime**
     */
    @SerialName("srcMtime") val srcMTime: Long = 0,
    /**
     * 全量章节列表中的最新发布时间
     * **maxTrackCTime**
     */
    @SerialName("maxTrackCtime") val maxTrackCTime: Long = 0,
)
