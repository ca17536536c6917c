/*
 * Gives a default way to save a fetched category, with its subcategories and lecture-book links,
 * into the given database. It also provides a hook that copies display settings from a parent
 * category onto a subcategory; StoreService mixes this in and uses categorySave when loading
 * subcategories.
 */
package com.tencent.calvaza.store.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.model.domain.ListBookInfo
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.store.domain.StoreCategory

interface SingCategorySaveAction {

    fun categorySave(result: Category?,
                     db: SQLiteDatabase) {
        // A null result saves nothing.
        result?.let { category ->
            val subCategory = category.sublist
            if (subCategory != null) {
                // 构建intro
                val subCategoryIntroBuilder = StringBuilder()
                // The intro names at most the first two subcategory titles plus the total: titles
                // A, B, C give "A、B等3个分类" and a single A gives "A等1个分类". An empty list leaves
                // intro unchanged while subCount becomes 0.
                if (subCategory.size >= 2) {
                    subCategoryIntroBuilder.append(subCategory[0].title)
                            .append("、").append(subCategory[1].title)
                } else if (subCategory.size == 1) {
                    subCategoryIntroBuilder.append(subCategory[0].title)
                }

                if (!subCategory.isEmpty()) {
                    category.intro = subCategoryIntroBuilder.append("等").append(subCategory.size)
                            .append("个分类").toString()
                }

                category.subCount = subCategory.size
                subCategory.forEachIndexed { index, item ->
                    // 从1开始
                    item.svridx = index + 1
                    // Each subcategory's intro shows its own book count; for example, totalCount
                    // 42 gives "共42本书".
                    item.intro = "共" + item.totalCount + "本书"

                    configSubCategory(item, category)
                }
            }
            // Only a StoreCategory carrying lecture books replaces its stored links. Here
            // searchIdx is the 0-based position in the response, not the book's own searchIdx.
            if (result is StoreCategory && !result.lectureBooks.isEmpty()) {
                WRKotlinService.of(StoreService::class.java)
                        .clearCategoryBooks(result)
                // 储存封面书对应关系
                val listBookInfoId = CategoryBookList.getListBookInfoId(result)
                result.lectureBooks.forEachIndexed { index, info ->
                    info.saveStoreBookInfo(db)
                    val newBook = ListBookInfo()
                    newBook.bookId = info.bookInfo.bookId
                    newBook.storeBookId = info.storeBookId
                    newBook.listId = listBookInfoId
                    newBook.searchIdx = index
                    newBook.type = info.type
                    newBook.riseCount = info.riseCount
                    newBook.updateOrReplace(db)
                }
            }
            // The category itself is written last, after its intro, subCount and subcategory
            // fields have been filled.
            result.updateOrReplaceAll(db)
        }
    }

    /**
     * 子分类配置
     */
    fun configSubCategory(
            subCategory: Category,
            category: Category
    ) {
        subCategory.authorType = category.authorType
        subCategory.showIcon = category.showIcon
        subCategory.uiType = category.uiType
    }

}
