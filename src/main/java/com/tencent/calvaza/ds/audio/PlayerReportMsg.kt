/*
 * Accumulates PlayerReportItem entries into one playback report; plus returns a new copy rather
 * than changing the receiver.
 */
package com.tencent.calvaza.ds.audio

import com.tencent.calvaza.ds.collections.SingleList
import kotlinx.serialization.Serializable

@Serializable
data class PlayerReportMsg(
    val uid: Long,
    val context: String,
    val albumId: String,
    val trackId: String,
    val url: String,
    val isFailed: Boolean = false,
    val busType: String,
    val items: List<PlayerReportItem> = emptyList(),
) {
    operator fun plus(item: PlayerReportItem): PlayerReportMsg {
        val paramsList = if (this.items.isEmpty()) {
            // The first item goes in unchanged, whatever its stage, and gets no stageCost.
            SingleList.toSingleList(item)
        } else {
            mutableListOf<PlayerReportItem>().apply {
                // stage 为 0 的条目添加到最前面
                if (item.stage == 0) {
                    add(item)
                    addAll(this@PlayerReportMsg.items)
                } else {
                    // If the last item's cost is 120, the appended copy gets stageCost 120.
                    addAll(this@PlayerReportMsg.items)
                    // 其余条目追加到末尾，并带上最后一条的 cost
                    add(
                        item.copy(
                            stageCost = this@PlayerReportMsg.items.last().cost,
                        )
                    )
                }
            }
        }
        // Failure is sticky: once true, later items with errorCode 0 cannot clear it.
        return copy(items = paramsList, isFailed = isFailed || item.errorCode != 0)
    }
}
