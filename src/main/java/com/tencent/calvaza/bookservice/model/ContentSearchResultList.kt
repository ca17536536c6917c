/*
 * Holds one page of content search results from JSON, wrapping every incoming result in
 * ContentSearchResult. It extends GlobalListInfo for the shared list fields such as hasMore,
 * totalCount and sync keys. searchCount derives a displayable count from those fields. A secondary
 * constructor copies another ContentSearchResultListInterface field by field.
 */
package com.tencent.calvaza.bookservice.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.calvaza.bookservice.domain.ContentSearchResult
import com.tencent.calvaza.bookservice.domain.ContentSearchResultInterface
import com.tencent.calvaza.modelComponent.network.GlobalListInfo
import com.tencent.calvaza.util.tryIgnore

class ContentSearchResultList() : GlobalListInfo<ContentSearchResultInterface>(), ContentSearchResultListInterface {

    /**
     * The setter maps each element into a new ContentSearchResult, so stored items are never the
     * caller's instances; null stays null.
     */
    @get:JSONField(name = "result")
    @set:JSONField(name = "result")
    override var data: List<ContentSearchResultInterface>? = null
        set(value) {
            field = value?.map { ContentSearchResult(it) }
        }

    /**
     * A positive totalCount wins. Otherwise hasMore returns totalCount as is, else the list size.
     * Example: totalCount 0, hasMore false, 5 items gives 5; totalCount 0 with hasMore true gives
     * 0.
     */
    override val searchCount: Int
        get() {
            if (totalCount > 0)
                return totalCount
            return if (hasMore) totalCount else data?.size ?: 0
        }

    /**
     * Wrapped the same way as data.
     */
    override var updated: List<ContentSearchResultInterface>? = null
        set(value) {
            field = value?.map { ContentSearchResult(it) }
        }

    /**
     * Output starts with the label "canChange:", then the hasMore value, then one line per item.
     */
    override fun toString(): String {
        return StringBuilder("canChange:").apply {
            append(hasMore)
            appendLine()
            data?.forEach {
                append(it)
                appendLine()
            }
        }.toString()
    }

    /**
     * data and updated go through their setters, so items are wrapped again. Each remaining field
     * is copied in its own tryIgnore block rather than together.
     */
    @Suppress("UNUSED")
    constructor(list: ContentSearchResultListInterface) : this() {
        data = list.data
        updated = list.updated
        tryIgnore {
            hasMore = list.hasMore
        }
        tryIgnore {
            isClearAll = list.isClearAll
        }
        tryIgnore {
            listInfoId = list.listInfoId
        }
        tryIgnore {
            removed = list.removed
        }
        tryIgnore {
            synckey = list.synckey
        }
        tryIgnore {
            syncver = list.syncver
        }
        tryIgnore {
            totalCount = list.totalCount
        }
    }
}
