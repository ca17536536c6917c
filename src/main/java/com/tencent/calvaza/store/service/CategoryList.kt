/*
 * Holds a list of store categories parsed from the JSON "categories" field and saves each one
 * through categorySave from SingCategorySaveAction. handleData gives each saved category svridx
 * equal to its 1-based position in the server list. The excluded id still uses up its position, so
 * [A, X excluded, B] stores A as 1 and B as 3.
 */
package com.tencent.calvaza.store.service

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.modelComponent.network.GlobalListInfo
import com.tencent.calvaza.modelComponent.network.IncrementalDataList

/**
 * 分类的列表
 */
class CategoryList : GlobalListInfo<StoreCategory>() ,SingCategorySaveAction{
    /**
     * 保存时需要排除的分类
     */
    var excludeCategoryId:String?=null

    @get:JSONField(name = "categories") @set:JSONField(name = "categories") override var data: List<StoreCategory>? = null
    override var updated: List<StoreCategory>? = null

    override fun handleData(db: SQLiteDatabase, categories: List<StoreCategory>) {
        categories.forEachIndexed { index, category ->
            if(category.categoryId!=excludeCategoryId){
                category.svridx = index + 1
                categorySave(category, db)
            }
        }

    }

    companion object {
        /**
         * storeType 为 0 时不带类型参数
         */
        fun generateListInfoId(storeType:Int): String {
            // For example, storeType 0 gives an id without a type suffix, and any other value is
            // appended to the id.
            return if(storeType == 0) IncrementalDataList.generateListInfoId(StoreCategory::class.java, CategoryList::class.java)
            else IncrementalDataList.generateListInfoId(StoreCategory::class.java, CategoryList::class.java, storeType)
        }

        /**
         * ranklist 分类列表的 id
         */
        fun generateRankListInfoId(): String {
            // The rank list uses a fixed id, so the same stored list is reused whatever its store
            // type.
            return "category_ranklist"
        }
    }
}
