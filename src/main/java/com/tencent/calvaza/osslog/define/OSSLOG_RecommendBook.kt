/*
 * Writes a book-recommendation log record. super.append emits the inherited part, then twelve
 * fields from sid to rel_id follow, comma-separated. Nullable strings are written as empty text,
 * while numeric fields print their value, 0 when unset. The class also overrides reportBatch so
 * that it answers true only for exposure actions.
 */
package com.tencent.calvaza.osslog.define

import com.tencent.calvaza.util.log.osslog.OssSourceAction
import com.tencent.calvaza.osslog.base.OssBaseItem

/**
 * @description: 图书推荐日志
 */
class OSSLOG_RecommendBook : OssBaseItem(OSSLOGID) {
    var sid: Long = 0
    var itemId: String? = ""
    var itemType: Int = 0
    var hints: String? = ""
    var action: String? = ""
    var page: Int = 0
    var index_of_page: Int = 0
    /**
     * Because this is a Long, an id larger than the Int range still prints in full as decimal
     * digits.
     */
    var value: Long = 0              //操作值;promotion 卡片id
    var progress: Int = 0    // 图书进度
    var authorVid: String? = ""
    var scene: Int = 0
    var rel_id: String? = ""


    override fun append(sb: StringBuilder): StringBuilder {
        return super.append(sb)
                .append(",")
                .append(sid)
                .append(",")
                .append(itemId ?: "")
                .append(",")
                .append(itemType)
                .append(",")
                .append(hints ?: "")
                .append(",")
                .append(action ?: "")
                .append(",")
                .append(page)
                .append(",")
                .append(index_of_page)
                .append(",")
                .append(value)
                .append(",")
                .append(progress)
                .append(",")
                .append(authorVid ?: "")
                .append(",")
                .append(scene)
                .append(",")
                .append(rel_id ?: "")
    }

    /**
     * Returns true only when action equals the string from
     * OssSourceAction.CommonOssAction.Exposure.action(). Any other action, including null or the
     * default empty string, gives false.
     */
    override fun reportBatch(): Boolean {
        return action == OssSourceAction.CommonOssAction.Exposure.action()
    }

    companion object {
        val OSSLOGID = 80000913
        /**
         * The scene codes are not contiguous: 9 and 11 to 21 are not defined here, and 22 follows
         * 10.
         */
        val LAST_PAGE_SCENE: Int = 4 //最后一页
        val BOOK_DETAIL_SCENE: Int = 5 // 详情页
        val BOOK_LECTURE_SCENE: Int = 6 // 书评
        val BOOK_INVENTORY_SCENE: Int = 7 // 书单
        val DISCOVER_SCENE: Int = 8 // 发现书单分类
        val BOOK_DETAIL_MP_SCENE: Int = 10 // 详情页包月入口（原列表入口）
        val SHELF_MORE_POPUP: Int = 22 // 书架大家正在读
    }
}
