/*
 * Parses a list of store categories and saves each one through categorySave, except the one whose
 * id equals excludeCategoryId, numbering them by their position from the server.
 */
package com.tencent.calvaza.store.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.modelComponent.networkDomain.GlobalListInfo
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.store.domain.StoreCategory

class CategoryList : GlobalListInfo<StoreCategory>(), SingCategorySaveAction {
    @get:JSONField(name = "categories")
    @set:JSONField(name = "categories")
    override var data: List<StoreCategory>? = null
    var excludeCategoryId: String? = null
    override var updated: List<StoreCategory>? = null

    companion object {
        fun generateListInfoId(categoryId: Int): String {
            // Id 0 builds the list id without a category argument.
            if (categoryId == 0) {
                return IncrementalDataList.generateListInfoId(StoreCategory::class.java, CategoryList::class.java)
            }
            return IncrementalDataList.generateListInfoId(StoreCategory::class.java, CategoryList::class.java, categoryId)
        }

        fun generateRankListInfoId(): String {
            // A fixed id, the same for every rank list.
            return "category_ranklist"
        }
    }

    override fun handleUpdated(db: SQLiteDatabase, updated: List<StoreCategory>): Boolean {
        return false
    }

    override fun handleData(db: SQLiteDatabase, categories: List<StoreCategory>) {
        // svridx is the 1-based index in the incoming list, so excluded entries leave gaps: with
        // [A, B, C] and B excluded, A gets 1 and C gets 3.
        categories.forEachIndexed { i, cate ->
            if (cate.categoryId != this.excludeCategoryId) {
                cate.setSvridx(i + 1)
                categorySave(cate, db)
            }
        }
    }
}
