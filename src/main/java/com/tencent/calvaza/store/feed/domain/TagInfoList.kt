/*
 * Wraps the list of tags that getFeedTags returns.
 */
package com.tencent.calvaza.store.feed.domain

import java.util.ArrayList

/**
 * 获取标签信息列表
 *
 */
class TagInfoList {
    var items: List<TagInfo> = ArrayList()
}
