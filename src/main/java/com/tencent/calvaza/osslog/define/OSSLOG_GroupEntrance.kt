/*
 * Logs one group entrance event: scene, item type and id, action name, hints and a number, all
 * fixed at construction and written after the base output by append.
 */
package com.tencent.calvaza.osslog.define

import com.tencent.calvaza.osslog.base.OssBaseItem

/**
 * Every value is immutable once built, so each event needs a new instance, and value defaults to
 * 0.0, which appends as "0.0".
 */
class OSSLOG_GroupEntrance(
        private val scene: Int, private val sceneId: String,
        private val itemType: Int, private val itemId: String,
        private val action: String, private val hints: String,
        private val value: Double = 0.0
) : OssBaseItem(80001002) {

    override fun append(sb: StringBuilder): StringBuilder {
        return super.append(sb).append(",")
                .append(scene).append(",")
                .append(sceneId).append(",")
                .append(itemType).append(",")
                .append(itemId).append(",")
                .append(action).append(",")
                .append(hints).append(",")
                .append(value)
    }

    /**
     * Codes for the scene and itemType arguments and strings for action, and the action strings go
     * verbatim into the log line.
     */
    companion object {
        const val ITEM_TYPE_LIST = 0
        const val ITEM_TYPE_GROUP = 1
        const val ITEM_TYPE_REVIEW = 2
        const val SCENE_GROUP_CENTER = 1
        const val SCENE_GROUP_REVIEW_LIST = 2
        const val SCENE_READER_LAST_PAGE = 3
        const val ACTION_EXPOSE = "exposure"
        const val ACTION_LIST_EXPOSE = "list_exposure"
        const val ACTION_CLICK = "click"
        const val ACTION_READ= "read_time"
        const val ACTION_LIKE= "like"
        const val ACTION_COMMENT = "comment"
    }
}
