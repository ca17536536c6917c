/*
 * Saves a category to SQLite together with its subcategories, and for a StoreCategory also its
 * listening books. categorySave first builds intro texts and 1-based indexes for the subcategories
 * and copies the parent's display settings onto each through configSubCategory. It then replaces
 * the stored book list of a StoreCategory and finally writes the category with updateOrReplaceAll.
 */
package com.tencent.calvaza.store.service

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.model.domain.ListBookInfo

/**
 * 保存分类及其子分类；对 StoreCategory 同时保存其听书书单
 */
internal interface SingCategorySaveAction {
    fun categorySave(nullableCategory: Category?, db: SQLiteDatabase) {
        val subList = nullableCategory?.sublist
        var searchIdx = 0
        var subCategoryIntro = ""
        if (nullableCategory != null && subList != null) {
            val subCategoryDescBuilder = StringBuilder()
            // For subcategories titled A, B and C the intro becomes "A、B等3个分类"; a single one gives
            // "A等1个分类". An empty list leaves the intro unchanged but still sets subCount to 0.
            if (subList.size >= 2) {
                subCategoryDescBuilder.append(subList[0].title)
                        .append("、")
                        .append(subList[1].title)
            } else if (subList.size == 1) {
                subCategoryDescBuilder.append(subList[0].title)
            }
            if (subList.isNotEmpty()) {
                subCategoryDescBuilder.append("等").append(subList.size).append("个分类")
                subCategoryIntro = subCategoryDescBuilder.toString()
                nullableCategory.intro = subCategoryIntro
            }
            nullableCategory.subCount = subList.size

            subList.forEachIndexed { i, subCategory ->
                subCategory.svridx = i + 1
                val descBuilder = StringBuilder()
                descBuilder.append("共").append(subCategory.totalCount).append("本书")
                subCategory.intro = descBuilder.toString()
                // The parent's settings override whatever the subcategory carried.
                configSubCategory(subCategory, nullableCategory)
            }
        }
        if (nullableCategory is StoreCategory) {
            val categoryStoreInfo = nullableCategory
            val bookList = categoryStoreInfo.lectureBooks

            // When lectureBooks is empty, the previously stored books are kept, because the clear
            // below is skipped.
            if (!bookList.isEmpty()) {

                // Old entries are removed before the new ones are written, so books dropped from
                // the list do not remain.
                storeService().clearCategoryBooks(nullableCategory)
                val listId = CategoryBookList.getListBookInfoId(nullableCategory)
                for (tmp in bookList) {
                    tmp.saveStoreBookInfo(db) {storeBookId ->
                        storeService().getBookLectureExtraByStoreBookId(storeBookId)
                    }
                    val listBooKInfo = ListBookInfo()
                    listBooKInfo.bookId = tmp.bookInfo.bookId
                    listBooKInfo.storeBookId = tmp.storeBookId
                    listBooKInfo.listId = listId
                    // searchIdx starts at 0 and rises by one per book, recording the list order:
                    // the third book gets 2.
                    listBooKInfo.searchIdx = searchIdx
                    listBooKInfo.type = tmp.type
                    listBooKInfo.riseCount = tmp.riseCount

                    listBooKInfo.updateOrReplace(db)
                    searchIdx++
                }
            }
        }
        // A null category saves nothing.
        nullableCategory?.updateOrReplaceAll(db)
    }
    fun configSubCategory(subCategory: Category, category: Category) {
        subCategory.authorType = category.authorType
        subCategory.showIcon = category.showIcon
        subCategory.uiType = category.uiType
    }
}
