/*
 * Builds one comma-separated log record for album recommendation events. The part inherited from
 * OssBaseItem, which is constructed with OSSLOGID, is written first by super.append. Then come
 * scene, action, itemId, parentId and relId, in that fixed order. Callers set the string fields,
 * which the companion's scene and action constants can fill, before append runs. Fields left unset
 * write empty text, so the record always has the same number of columns.
 */
package com.tencent.calvaza.osslog.define

import com.tencent.calvaza.osslog.base.OssBaseItem

/**
 * 专辑推荐日志
 */
class OSSLOG_ListenPromote : OssBaseItem(OSSLOGID) {
    /**
     * 场景ID
     */
    var scene: String = ""

    /**
     * 行为类型
     */
    var action: String = ""

    /**
     * 专辑ID
     */
    var itemId: String = ""
    /**
     * 父类目ID
     */
    var parentId: String = ""
    /**
     * rel_id 列表
     */
    var relId: String = ""

    /**
     * The order of this chain fixes the column layout after the inherited part, so reordering it
     * shifts every later column. Values are written as they are, so a value that contains a comma
     * splits into extra columns.
     */
    override fun append(sb: StringBuilder): StringBuilder {
        return super.append(sb)
                .append(",")
                .append(scene)
                .append(",")
                .append(action)
                .append(",")
                .append(itemId)
                .append(",")
                .append(parentId)
                .append(",")
                .append(relId)
    }

    companion object {
        /**
         * 播放器底部推荐页：老场景
         */
        val SCENE_LISTEN_ALBUM_RECOMMEND:String = "SCENE_LISTEN_ALBUM_RECOMMEND"

        /**
         * 播放器底部推荐页：专辑内容页推荐
         */
        val SCENE_LISTEN_ALBUM_DETAIL:String = "SCENE_LISTEN_ALBUM_DETAIL"

        /**
         * 播放器底部推荐页：作者相关
         */
        val SCENE_LISTEN_AUTHOR_RELATED:String = "SCENE_LISTEN_AUTHOR_RELATED"

        /**
         * 播放器底部推荐页：读听
         */
        val SCENE_LISTEN_TRACK_RECOMMEND:String = "SCENE_LISTEN_TRACK_RECOMMEND"

        /**
         * 搜索 TAB
         */
        val SCENE_SEARCH_TAB: String = "SCENE_SEARCH_TAB"

        /**
         * 搜索 Card
         */
        val SCENE_SEARCH_CARD: String = "SCENE_SEARCH_CARD"

        /**
         * Passed to the OssBaseItem constructor in the class header, so every instance carries
         * this id.
         */
        val OSSLOGID = 80001120

        /**
         * 换专辑日志
         */
        val SCENE_CHANGE_ALBUM: String = "SCENE_CHANGE_ALBUM"

        /**
         * 阅读器-最后一页
         */
        val SCENE_READER_LAST_PAGE: String = "SCENE_READER_LAST_PAGE"

        /**
         * 搜索：默认展示主播好课专辑卡片（搜索专用数据源）
         */
        const val SCENE_SEARCH_GOOD_ALBUM_CARD = "SCENE_SEARCH_GOOD_ALBUM_CARD"

        /**
         * 最原始的曝光
         */
        val SCENE_EXPOSURE = "scene_exposure"

        /**
         * 最原始的点击
         */
        val SCENE_CLICK = "scene_click"

        /**
         * 每个 item 的曝光
         */
        val ITEM_EXPOSURE = "item_exposure"

        /**
         * 每个 item 的点击
         */
        val ITEM_CLICK = "item_click"
    }
}
