/*
 * Reads and clears cached book-store data in SQLite: recommend banners per store type, the
 * categories, topics, banners and users they reference, and the ordered book lists stored as
 * ListBookInfo rows. A RecommendBanner row holds comma-separated id lists;
 * getSimpleBookStoreBanner copies them onto BookStoreBanner objects, and the getBanner* methods
 * split those lists into IN clauses to load the referenced rows. Book lists are read through one
 * SELECT template whose $listId$, $minIdx$, $maxIdx$ and RANDOM() parts are replaced by plain text
 * substitution before the query runs. Multi-step deletes run in a non-exclusive transaction that
 * commits only if every statement succeeds; failures are caught and rolled back silently.
 */
package com.tencent.calvaza.store.service

import android.database.Cursor
import android.util.Log
import com.google.common.base.Splitter
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.model.domain.Banner
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.BookLectureExtra
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.model.domain.ListBookInfo
import com.tencent.calvaza.model.domain.ListInfo
import com.tencent.calvaza.model.domain.RecommendBanner
import com.tencent.calvaza.model.domain.ShelfItem
import com.tencent.calvaza.model.domain.StoreUserInfo
import com.tencent.calvaza.model.domain.Topic
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.model.storage.SqliteUtil
import com.tencent.calvaza.modelComponent.CalvaZaKotlinSqliteHelper
import com.tencent.calvaza.modelComponent.storage.WRBookSQLiteHelper
import com.tencent.calvaza.storeservice.domain.BookIntegration
import com.tencent.calvaza.storeservice.model.BookStoreBanner
import com.tencent.calvaza.util.WRLog
import java.util.LinkedList
import moai.storage.Cache

/**
 * Query SQL is built in the companion object; each caller fills its template's placeholders.
 * Cursor-returning methods hand ownership of the cursor to the caller, who must close it.
 */
class StoreSQLiteHelper(sqLiteOpenHelper: WRBookSQLiteHelper) : CalvaZaKotlinSqliteHelper(sqLiteOpenHelper) {
    fun clearBookStore(storeType: Int) {
        // The banners are read before their RecommendBanner rows are deleted, because the topic,
        // banner and user id lists needed below are stored in those rows.
        val recommendBanners = getRecommendBanners(storeType)
        // This delete runs outside the transaction, so it stays applied even if the later deletes
        // fail and roll back.
        writableDatabase.execSQL(sqlClearRecommendBannerByStore, arrayOf(storeType.toString()))
        val sqLiteDatabase = writableDatabase
        sqLiteDatabase.beginTransactionNonExclusive()
        try {
            // The list id is pasted into the text in place of "?" rather than bound, so no bind
            // arguments are passed.
            sqLiteDatabase.execSQL(sqlDeleteListBookInfoByListId.replace("?", ListInfo.generateId(CategoryList.generateListInfoId(storeType)).toString(), false))
            for (bookStoreBanner in recommendBanners) {
                val topicIds = bookStoreBanner.topicIds
                if (topicIds != null) {
                    // Splitter gives one element per comma-separated id, so "4,9" becomes an IN
                    // clause over 4 and 9.
                    sqLiteDatabase.execSQL(sqlClearTopicByIds.replace("\$inClause\$", SqliteUtil.getInClause(Splitter.on(',').split(topicIds)), false))
                }
                val bannerIds = bookStoreBanner.bannerIds
                if (bannerIds != null) {
                    sqLiteDatabase.execSQL(sqlClearBannerByIds.replace("\$inClause\$", SqliteUtil.getInClause(Splitter.on(',').split(bannerIds)), false))
                }
                val userIds = bookStoreBanner.userIds
                if (userIds != null) {
                    sqLiteDatabase.execSQL(sqlClearStoreUserInfoByIds.replace("\$inClause\$", SqliteUtil.getInClause(Splitter.on(',').split(userIds)), false))
                }
            }
            // Nothing commits unless every delete above succeeded; endTransaction then rolls back.
            sqLiteDatabase.setTransactionSuccessful()
        } catch (e: Exception) {
            // errors are swallowed; the transaction is rolled back
        } finally {
            sqLiteDatabase.endTransaction()
        }
    }

    fun clearCategoryBooks(category: Category) {
        val sqLiteDatabase = writableDatabase
        sqLiteDatabase.beginTransactionNonExclusive()
        try {
            // The ListBookInfo rows and the ListInfo row use different ids derived from the same
            // category, so both are cleared together.
            val listBookInfoId = CategoryBookList.getListBookInfoId(category)
            val listInfoId = CategoryBookList.generateListInfoId(category.categoryId)
            WRLog.log(3, TAG, "clearCategoryBooks " + category.title + " categoryId=" + category.categoryId + " listId=" + listBookInfoId + " listInfoId=" + listInfoId)
            sqLiteDatabase.execSQL(sqlClearListBookInfo, arrayOf(listBookInfoId.toString()))
            sqLiteDatabase.execSQL(sqlClearListInfo, arrayOf(listInfoId))
            sqLiteDatabase.setTransactionSuccessful()
        } catch (e: Exception) {
            // errors are swallowed; the transaction is rolled back
        } finally {
            sqLiteDatabase.endTransaction()
        }
    }

    fun clearListBookInfoByListId(listId: String) {
        writableDatabase.execSQL(sqlDeleteListBookInfoByListId, arrayOf(listId))
    }

    fun clearRecommendBannerListBookInfo(storeType: Int) {
        val simpleBookStoreBanner = getSimpleBookStoreBanner(storeType)
        // Banners of type 23 are skipped, so their book lists survive this clear.
        val banners = simpleBookStoreBanner.filter { banner: BookStoreBanner -> banner.type != 23 }
        val listId = ArrayList<Int>(banners.size)
        for (banner in banners) {
            // Each remaining banner's book list is keyed by an id derived from its banner type.
            listId.add(RecommendBannerHomeInfoList.getListBookInfoId(banner.type))
        }
        WRLog.log(Log.INFO, TAG, "clearRecommendBannerListBookInfo " +banners.joinToString())
        // With no banners left after filtering, no DELETE is run at all.
        if (listId.isNotEmpty()) {
            writableDatabase.execSQL(sqlClearListBookInfos.replace("\$inClause\$", SqliteUtil.getInClause(listId), false), CalvaZaKotlinSqliteHelper.EMPTY_STRING_ARRAY)
        }
    }

    fun clearStoreRecommendBannerByType(storeType: Int, bannerType: Int) {
        writableDatabase.execSQL(sqlClearStoreRecommendBannerByType, arrayOf(storeType.toString(), bannerType.toString()))
    }

    fun fillBooksInShelf(books: List<BookIntegration>) {
        // every book starts as not in shelf until its shelf item is found
        val hashMap = LinkedHashMap<String, Boolean>()
        for (bookIntegration in books) {
            hashMap[ShelfItem.generateId(bookIntegration, AccountManager.getInstance().currentLoginAccountVid, 0).toString()] = false
        }
        // The "#bookIdList" marker is replaced by an IN clause over the same shelf item ids used
        // as map keys, so only rows for these books come back.
        val rawQuery = readableDatabase.rawQuery(sqlIsBooksInShelf.replace(
                "#bookIdList",
                SqliteUtil.getInClause(books.map { bookIntegration: BookIntegration -> ShelfItem.generateId(bookIntegration, AccountManager.getInstance().currentLoginAccountVid, 0) }),
                false
        ), arrayOf())
        try {
            if (rawQuery?.moveToFirst() == true) {
                do {
                    // Column aliases use "_" where the field name has ".", so "ShelfItem.id" is
                    // read from the column "ShelfItem_id".
                    val string = rawQuery.getString(rawQuery.getColumnIndex("ShelfItem.id".replace(".", "_", false)))
                    // Only ids already in the map are marked; any other returned id is ignored.
                    if (hashMap.containsKey(string)) {
                        hashMap[string] = true
                    }
                } while (rawQuery.moveToNext())
            }
        } finally {
            rawQuery?.close()
        }
        for (bookIntegration in books) {
            // A missing map entry gives null, and "== true" turns it into false, so each book gets
            // a definite flag.
            bookIntegration.isInShelf = hashMap[ShelfItem.generateId(bookIntegration, AccountManager.getInstance().currentLoginAccountVid, 0).toString()] == true
        }
    }

    /**
     * Returns every category with bit 8 set in intergrateAttr, in svridx order, except the one
     * whose categoryId equals excludeCategoryId.
     */
    fun getAllRankListExclude(excludeCategoryId: String = ""): List<Category> {
        val rawQuery = readableDatabase.rawQuery(sqlGetRankListCategory, arrayOf<String>())
        val rankList = ArrayList<Category>()
        try {
            if (rawQuery?.moveToFirst() == true) {
                do {
                    val category = Category()
                    category.convertFrom(rawQuery)
                    if (category.categoryId != excludeCategoryId) {
                        // Each kept category gets at most its first 10 books, because RANDOM() is
                        // replaced by ascending searchIdx and the full index range 1 to
                        // Int.MAX_VALUE is used.
                        category.books = getBookIntegrationFormDB(
                                sqlGetRecommendBannerHomeBooks.replace("\$listId\$", CategoryBookList.getListBookInfoId(category).toString(), false)
                                        .replace("\$minIdx\$", "1", false)
                                        .replace("\$maxIdx\$", "2147483647", false)
                                        .replace(
                                                "RANDOM()", "ListBookInfo.searchIdx ASC ", false
                                        ), 10)
                        rankList.add(category)
                    }
                } while (rawQuery.moveToNext())
            }
        } finally {
            rawQuery?.close()
        }
        return rankList
    }

    /**
     * Loads the Banner rows whose ids are listed in the store banner's bannerIds; a null list
     * gives an empty result without querying.
     */
    fun getBannerBanners(storeBanner: BookStoreBanner): List<Banner> {
        val list = ArrayList<Banner>()
        val bannerIds = storeBanner.bannerIds
                ?: return list
        val rawQuery = readableDatabase.rawQuery(sqlGetBannerByIds.replace(
                "\$inClause\$",
                SqliteUtil.getInClause(Splitter.on(',').split(bannerIds)),
                false
        ), CalvaZaKotlinSqliteHelper.EMPTY_STRING_ARRAY)
        try {
            if (rawQuery?.moveToFirst() == true) {
                do {
                    val banner = Banner()
                    banner.convertFrom(rawQuery)
                    list.add(banner)
                } while (rawQuery.moveToNext())
            }
        } finally {
            rawQuery?.close()
        }
        return list
    }

    /**
     * Loads the categories named in the banner's categoryIds and returns them in that listed
     * order.
     */
    fun getBannerCategory(banner: BookStoreBanner): List<Category> {
        val categoryIds = banner.categoryIds
                ?: return emptyList()
        val split = Splitter.on(',').split(categoryIds)
        val rawQuery = readableDatabase.rawQuery(sqlGetBannerCategory.replace("\$inClause\$", SqliteUtil.getInClause(split), false), CalvaZaKotlinSqliteHelper.EMPTY_STRING_ARRAY)
        val bannerCategoryList = LinkedHashMap<String, Category>()
        val subCategoreyStr = "Category.sublist".replace(".", "_", false)
        try {
            if (rawQuery?.moveToFirst() == true) {
                do {
                    val category = Category()
                    category.convertFrom(rawQuery)
                    // For banner types 40 and 41 the sub-category list is resolved without a count
                    // limit, by passing Int.MAX_VALUE.
                    if (banner.type == 40 || banner.type == 41) {
                        val subCat = rawQuery.getString(rawQuery.getColumnIndex(subCategoreyStr))
                        if (!subCat.isNullOrEmpty()) {
                            val subCategoryList = getSubCategoryList(subCat, Int.MAX_VALUE)
                            if (subCategoryList.isNotEmpty()) {
                                category.sublist = subCategoryList
                            }
                        }
                    }

                    // Books are attached only for banner type 23 and types 101 to 199 or 1001 to
                    // 1099; other types return categories without books.
                    if (banner.type == 23 || (banner.type in 1001..1099) || banner.type in 101..199) {
                        val listId = CategoryBookList.getListBookInfoId(category)
                        // Type 23 reads up to the category's totalCount books, any other matching
                        // type up to 20, all in searchIdx order.
                        category.books = getBookIntegrationFormDB(buildBannerBookListSQLPart(banner, listId.toString()), if (banner.type == 23) category.totalCount else 20)
                        if (category.books.isNullOrEmpty()) {
                            WRLog.log(Log.ERROR, TAG, "${banner.storeType} ${banner.name} listId=$listId $category")
                        }
                    }
                    // Rows are keyed by id string so the loop below can put them back in the order
                    // of the id list.
                    bannerCategoryList[category.id.toString()] = category
                } while (rawQuery.moveToNext())
            }
        } finally {
            rawQuery?.close()
        }
        val result = ArrayList<Category>()
        // Walking the split id list restores the listed order: for "5,2" the result is category 5
        // then category 2, whatever order the rows came in. Ids with no row are dropped, and an id
        // listed twice appears twice.
        split.forEach {
            val category = bannerCategoryList[it]
            if (category != null) {
                result.add(category)
            }
        }
        return result
    }

    /**
     * Loads the topics named in the banner's topicIds, each with its book list resolved from the
     * Book cache, in the listed id order.
     */
    fun getBannerTopic(banner: BookStoreBanner): List<Topic> {
        val topicIds = banner.topicIds
                ?: return emptyList()
        val split = Splitter.on(',').split(topicIds)
        val rawQuery = readableDatabase.rawQuery(sqlGetBannerTopic.replace("\$inClause\$", SqliteUtil.getInClause(split), false), CalvaZaKotlinSqliteHelper.EMPTY_STRING_ARRAY)
        val bannerTopicList = LinkedHashMap<String, Topic>()
        try {
            if (rawQuery?.moveToFirst() == true) {
                val fileds = "Topic.books".replace('.', '_')
                do {
                    val topic = Topic()
                    topic.convertFrom(rawQuery)
                    val books = rawQuery.getString(rawQuery.getColumnIndex(fileds))
                    if (!books.isNullOrEmpty()) {
                        // The books column is a comma-separated id list; Integer.parseInt throws
                        // on an entry that is not a number, which ends the method after the
                        // finally closes the cursor.
                        topic.books = Cache.of(Book::class.java).list(Splitter.on(',').split(books).map { Integer.parseInt(it) }, LinkedList())
                    }
                    bannerTopicList[topic.id.toString()] = topic
                } while (rawQuery.moveToNext())
            }
        } finally {
            rawQuery?.close()
        }
        val result = ArrayList<Topic>()
        // As in getBannerCategory, results follow the listed id order and ids with no row are
        // dropped.
        split.forEach {
            val topic = bannerTopicList[it]
            if (topic != null) {
                result.add(topic)
            }
        }
        return result
    }

    /**
     * Returns an open cursor over the banner's users, or null when userIds is null; the caller
     * must close it.
     */
    fun getBannerUserCursor(banner: BookStoreBanner): Cursor? {
        val main: String
        // the first fixCount users keep their order, the rest are shuffled
        main = if (banner.fixCount > 0) {
            // The fixed part takes searchIdx 1 to fixCount in ascending order; with fixCount 3 it
            // holds indices 1, 2 and 3.
            val sqlFile = sqlGetBannerUsersForUnion.replace("\$minIdx\$", "1", false)
                    .replace("\$maxIdx\$", banner.fixCount.toString(), false)
                    .replace("RANDOM()", "StoreUserInfo.searchIdx ASC", false)
            // Each half is wrapped as a subquery so its own ORDER BY can sit inside the UNION ALL;
            // the second half takes indices from fixCount + 1 (4 in the example) upward in random
            // order.
            sqlFile + " UNION ALL " + sqlGetBannerUsersForUnion.replace("\$minIdx\$", (banner.fixCount + 1).toString(), false)
                    .replace("\$maxIdx\$", "2147483647", false)
        } else {
            sqlGetBannerUsers.replace("\$minIdx\$", "1", false).replace("\$maxIdx\$", "2147483647", false)
        }
        return if (banner.userIds != null) {
            // Kotlin's replace changes every occurrence, so both halves of a union get the same IN
            // clause.
            readableDatabase.rawQuery(main.replace("\$inClause\$",
                    SqliteUtil.getInClause(Splitter.on(',').split(banner.userIds)), false),
                    CalvaZaKotlinSqliteHelper.EMPTY_STRING_ARRAY)
        } else {
            null
        }
    }

    /**
     * Fills the shared book list template with the list id and the full index range, and swaps
     * RANDOM() for ascending searchIdx so books come in stored order.
     */
    private fun buildBannerBookListSQLPart(banner: BookStoreBanner, listId: String): String {
        return sqlGetRecommendBannerHomeBooks.replace("\$listId\$", listId, false)
                .replace("\$minIdx\$", "1", false)
                .replace("\$maxIdx\$", "2147483647", false)
                .replace("RANDOM()", "ListBookInfo.searchIdx ASC ", false)
    }

    /**
     * Uses the list id derived from the banner type, the same id that
     * clearRecommendBannerListBookInfo deletes.
     */
    private fun buildBannerBookListSQLPart(banner: BookStoreBanner): String {
        return buildBannerBookListSQLPart(banner, RecommendBannerHomeInfoList.getListBookInfoId(banner.type).toString())
    }

    /**
     * Runs raw SQL and maps each row to a BookIntegration, stopping after limit rows; the cursor
     * is closed by use even if mapping throws.
     */
    fun getBookIntegrationFormDB(sql: String, limit: Int): List<BookIntegration> {
        val cursor = readableDatabase.rawQuery(sql, EMPTY_STRING_ARRAY)
        return ArrayList<BookIntegration>().apply {
            cursor.use {
                if (it?.moveToFirst() == true) {
                    var index = 0
                    do {
                        val bookInfo = BookIntegration()
                        bookInfo.convertFrom(it)
                        add(bookInfo)
                    } while (it.moveToNext() && ++index < limit)
                }
            }
        }
    }

    /**
     * Returns the lecture extra of the first matching row, or null when no row matches.
     */
    fun getBookLectureByStoreBookId(storeBookId: String): BookLectureExtra? {
        val cursor = writableDatabase.rawQuery(sqlGetBookLectureByStoreBookId, arrayOf(storeBookId))
        return cursor?.use {
            if (it.moveToFirst()) {
                BookLectureExtra().also { extra ->
                    extra.convertFrom(it)
                }
            } else {
                null
            }
        }
    }

    /**
     * Returns an open cursor over the category's list books ordered by searchIdx; the caller must
     * close it.
     */
    fun getCategoryBooksCursor(categoryId: String): Cursor {
        return readableDatabase.rawQuery(sqlGetBookListByCategory.replace("\$listId\$", CategoryBookList.getListBookInfoId(categoryId).toString(), false), EMPTY_STRING_ARRAY)
    }

    /**
     * The maximum searchIdx stored for the category's book list, as computed by getValueFromDB.
     */
    fun getCategoryBooksMaxIdx(category: Category): Int {
        return getValueFromDB(sqlGetListBookMaxIdx, CategoryBookList.getListBookInfoId(category).toString())
    }

    fun getCategoryBooksTotalCount(category: Category): Int {
        return getValueFromDB(sqlGetListBookInfoCount, CategoryBookList.getListBookInfoId(category).toString())
    }

    /**
     * Only the first matching row is used; Banner fields come from a LEFT JOIN on the category's
     * banner.
     */
    fun getCategoryById(catId: String): Category? {
        val rawQuery = readableDatabase.rawQuery(sqlGetCategoryById, arrayOf(catId))
        try {
            if (rawQuery?.moveToFirst() == true) {
                val category = Category()
                category.convertFrom(rawQuery)
                return category
            }
        } finally {
            rawQuery?.close()
        }
        return null
    }

    /**
     * Parses up to limit numeric ids from a comma-separated string and resolves them through the
     * Category cache.
     */
    private fun getSubCategoryList(categoryIdsStr: String, limit: Int = 3): List<Category> {
        if (categoryIdsStr.isBlank()) {
            return emptyList()
        }
        val ids = Splitter.on(',')
                .split(categoryIdsStr).toList()
        if (ids.isEmpty()) {
            return emptyList()
        }
        val subCategoryIds = ArrayList<Int>()
        var idx = 0
        for (id in ids) {
            try {
                subCategoryIds.add(Integer.parseInt(id))
                // Only successfully parsed ids count toward the limit: "3,x,7,9,11" with limit 3
                // gives 3, 7 and 9.
                if (++idx >= limit) {
                    break
                }
            } catch (e: Exception) {
                // ids that are not numbers are skipped
            }
        }
        // Ids the cache cannot resolve come back as null and are dropped, so the result can be
        // shorter than the parsed id list.
        return Cache.of(Category::class.java).list(subCategoryIds, ArrayList()).filterNotNull()
    }

    /**
     * Materializes the rows of getBannerUserCursor into StoreUserInfo objects, keeping the
     * fixed-then-random order it produces.
     */
    fun getHomeBannerUsers(banner: BookStoreBanner): List<StoreUserInfo> {
        val arrayList = ArrayList<StoreUserInfo>()
        val bannerUserCursor = getBannerUserCursor(banner)
        try {
            if (bannerUserCursor?.moveToFirst() == true) {
                do {
                    val storeUserInfo = StoreUserInfo()
                    storeUserInfo.convertFrom(bannerUserCursor)
                    val string = bannerUserCursor.getString(bannerUserCursor.getColumnIndex("StoreUserInfo.followers".replace(".", "_", false)))
                    if (!string.isNullOrEmpty()) {
                        val items = Splitter.on(",")
                                .split(string)
                        // The followers column is a comma-separated user id list resolved through
                        // the User cache; a non-numeric entry makes parseInt throw.
                        val listSequence = Cache.of(User::class.java).list(items.map { Integer.parseInt(it) }, LinkedList())
                        storeUserInfo.followers = listSequence
                    }
                    arrayList.add(storeUserInfo)
                } while (bannerUserCursor.moveToNext())
            }
        } finally {
            bannerUserCursor?.close()
        }
        return arrayList
    }

    fun getRecommendBanner(storeType: Int, bannerType: Int): RecommendBanner? {
        // Bind order is bannerType then storeType, matching "type=? AND storeType=?" in the query.
        val rawQuery = readableDatabase.rawQuery(sqlGetRecommendBannerByType, arrayOf(bannerType.toString(), storeType.toString()))
        try {
            if (rawQuery?.moveToFirst() == true) {
                val recommendBanner = RecommendBanner()
                recommendBanner.convertFrom(rawQuery)
                return recommendBanner
            }
        } finally {
            rawQuery?.close()
        }
        return null
    }

    fun getRecommendBannerBookTotalCount(bannerType: Int): Int {
        return this.getValueFromDB(sqlGetListBookInfoCount, RecommendBannerHomeInfoList.getListBookInfoId(bannerType).toString())
    }

    fun getRecommendBannerBooksCursor(bannerType: Int): Cursor {
        return readableDatabase.rawQuery(sqlGetRecommendBannerBooksById.replace("\$listId\$", RecommendBannerHomeInfoList.getListBookInfoId(bannerType).toString(), false), CalvaZaKotlinSqliteHelper.EMPTY_STRING_ARRAY)
    }

    /**
     * Each banner receives its own open cursor over its book list through
     * setRecommendBannerCursor.
     */
    fun getRecommendBanners(storeType: Int): List<BookStoreBanner> {
        val bannerList = getSimpleBookStoreBanner(storeType)
        if (bannerList.isEmpty()) {
            return bannerList
        }
        bannerList.forEach { banner: BookStoreBanner ->
            setRecommendBannerCursor(banner)
        }
        return bannerList
    }

    /**
     * Reads the maximum searchIdx of the book list for this banner type.
     */
    fun getRecommendBookListMaxIdx(bannerType: Int): Int {
        return getValueFromDB(sqlGetListBookMaxIdx, RecommendBannerHomeInfoList.getListBookInfoId(bannerType).toString())
    }

    fun getRecommendUserMaxIdx(): Int {
        return getValueFromDB(sqlGetStoreUserMaxIdx)
    }

    /**
     * Reads the banners of a store type in sequence order and copies the comma-separated id
     * columns onto each banner, without loading the referenced rows.
     */
    fun getSimpleBookStoreBanner(storeType: Int): List<BookStoreBanner> {
        val rawQuery = readableDatabase.rawQuery(sqlGetRecommendBannerByStore, arrayOf(storeType.toString()))
        val bannerList = ArrayList<BookStoreBanner>()
        try {
            if (rawQuery?.moveToFirst() == true) {
                do {
                    val banner = BookStoreBanner()
                    banner.convertFrom(rawQuery)
                    banner.categoryIds = rawQuery.getString(rawQuery.getColumnIndex("RecommendBanner.categories".replace(".", "_", false)))
                    banner.topicIds = rawQuery.getString(rawQuery.getColumnIndex("RecommendBanner.topics".replace(".", "_", false)))
                    banner.userIds = rawQuery.getString(rawQuery.getColumnIndex("RecommendBanner.users".replace(".", "_", false)))
                    banner.bannerIds = rawQuery.getString(rawQuery.getColumnIndex("RecommendBanner.banners".replace(".", "_", false)))
                    bannerList.add(banner)
                } while (rawQuery.moveToNext())
            }
        } finally {
            rawQuery?.close()
        }
        return bannerList
    }

    fun getStoreCategoryList(storeType: Int): List<Category> {
        val arrayList = ArrayList<Category>()
        // category attribute flag of each store type
        val what = when (storeType) {
            0 -> 16
            1 -> 32
            2 -> 64
            3 -> 128
            else -> null
        }
        // An unknown store type matches no branch, so the method returns an empty list without
        // querying.
        if (what != null) {
            // Both "?" markers get the same value because replace changes every occurrence; for
            // store type 1 the flag is 32 or 1 = 33, giving "intergrateAttr & 33 = 33", so both
            // bits must be set.
            val rawQuery = readableDatabase.rawQuery(sqlGetStoreCategoryListByAttr
                    .replace("?",
                    (what or 1).toString(),
                    false), CalvaZaKotlinSqliteHelper.EMPTY_STRING_ARRAY)
            try {
                if (rawQuery?.moveToFirst() == true) {
                    val replace = "Category.sublist".replace(".", "_", false)
                    do {
                        val category = Category()
                        category.convertFrom(rawQuery)
                        val fileds = rawQuery.getString(rawQuery.getColumnIndex(replace))
                        // A category is kept only when its sublist resolves to at least one cached
                        // sub-category, using the default limit of three.
                        if (!fileds.isNullOrEmpty()) {
                            if (getSubCategoryList(fileds).isNotEmpty()) {
                                category.sublist = getSubCategoryList(fileds)
                                arrayList.add(category)
                            }
                        }
                    } while (rawQuery.moveToNext())
                }
            } finally {
                rawQuery?.close()
            }
        }
        return arrayList
    }

    /**
     * The cursor is handed to the banner through setBannerData and is not closed here.
     */
    fun setRecommendBannerCursor(banner: BookStoreBanner) {
        val sql = buildBannerBookListSQLPart(banner)
        banner.setBannerData(readableDatabase.rawQuery(sql, CalvaZaKotlinSqliteHelper.EMPTY_STRING_ARRAY))
    }

    /**
     * Clears bit 8 of intergrateAttr on every category (13 becomes 5), so getAllRankListExclude
     * finds none until the bit is set again.
     */
    fun updateAllCategoryRankList() {
        writableDatabase.execSQL(sqlUpdateCategoryRankList)
    }

    companion object {
        const val sqlClearAllBanners = "DELETE FROM Banner"
        const val sqlClearAllBannerBanners = "DELETE FROM BannerRecommendBanner"
        const val sqlClearAllCategory = "DELETE FROM Category"
        const val sqlClearAllCategoryBanner = "DELETE FROM CategoryRecommendBanner"
        const val sqlClearAllRecommendBanners = "DELETE FROM RecommendBanner"
        const val sqlClearAllTopic = "DELETE FROM Topic"
        const val sqlClearAllTopicBanner = "DELETE FROM RecommendBannerTopic"
        /**
         * $inClause$ is replaced by the text from SqliteUtil.getInClause before execution, since
         * execSQL binds no list values here.
         */
        const val sqlClearBannerByIds = "DELETE FROM Banner WHERE id IN \$inClause\$"
        private const val sqlClearListBookInfo = "DELETE FROM ListBookInfo WHERE ListBookInfo.listId=?"
        private const val sqlClearListBookInfos = "DELETE FROM ListBookInfo WHERE ListBookInfo.listId IN \$inClause\$"
        private const val sqlClearListInfo = "DELETE FROM ListInfo WHERE id = ? "
        const val sqlClearRecommendBannerByStore = "DELETE FROM RecommendBanner WHERE storeType=?"
        private const val sqlClearStoreRecommendBannerByType = "DELETE FROM RecommendBanner WHERE storeType=? AND type=?"
        const val sqlClearStoreUserInfoByIds = "DELETE FROM StoreUserInfo WHERE id IN \$inClause\$"
        const val sqlClearTopicByIds = "DELETE FROM Topic WHERE id IN \$inClause\$"
        private const val sqlDeleteListBookInfoByListId = "DELETE FROM ListBookInfo WHERE ListBookInfo.listId =? "
        private const val sqlGetListBookInfoCount = "SELECT COUNT(id) FROM ListBookInfo WHERE listId =?"
        private const val sqlGetListBookMaxIdx = "SELECT MAX(searchIdx)  FROM ListBookInfo WHERE ListBookInfo.listId=?"
        private const val sqlGetStoreUserMaxIdx = "SELECT MAX(searchIdx) FROM StoreUserInfo"
        /**
         * "&~8" keeps every bit of intergrateAttr except 8.
         */
        private const val sqlUpdateCategoryRankList = "UPDATE Category SET intergrateAttr = intergrateAttr &~8"

        /**
         * The inner JOIN on Book drops list rows whose book is missing, while the LEFT JOINs keep
         * rows lacking BookExtra or BookLectureExtra data. $listId$ is filled in by text
         * replacement.
         */
        private val SELECT_LIST_BOOKS_BY_LIST_ID = "SELECT ${Book.getAllQueryFields()},${ListBookInfo.allQueryFields},${BookExtra.getAllQueryFields()},${BookLectureExtra.allQueryFields} FROM ListBookInfo JOIN Book ON ListBookInfo.bookId = Book.bookId LEFT JOIN BookExtra ON ListBookInfo.storeBookId = BookExtra.bookId LEFT JOIN BookLectureExtra ON ListBookInfo.storeBookId = BookLectureExtra.storeBookId WHERE ListBookInfo.listId=\$listId\$"

        /**
         * Callers fill $minIdx$ and $maxIdx$ and may replace RANDOM() with a fixed order; left as
         * is, rows in the index range come back shuffled.
         */
        val sqlGetRecommendBannerHomeBooks = "$SELECT_LIST_BOOKS_BY_LIST_ID AND ListBookInfo.searchIdx BETWEEN \$minIdx\$ AND \$maxIdx\$ ORDER BY RANDOM()"
        val sqlGetRecommendBannerHomeBooksForUnion = "SELECT * FROM($sqlGetRecommendBannerHomeBooks)"
        private val sqlBaseGetBannerUsers = "SELECT ${StoreUserInfo.getAllQueryFields()},${User.getAllQueryFields()} FROM StoreUserInfo,User WHERE StoreUserInfo.user = User.id AND StoreUserInfo.id IN \$inClause\$"
        /**
         * ORDER BY RANDOM() is the default here; getBannerUserCursor replaces it with ascending
         * searchIdx for the fixed part of a union.
         */
        private val sqlGetBannerUsers = sqlBaseGetBannerUsers + " AND StoreUserInfo.searchIdx BETWEEN \$minIdx\$ AND \$maxIdx\$ ORDER BY RANDOM() "
        private val sqlGetBannerUsersForUnion = "SELECT * FROM($sqlGetBannerUsers)"
        /**
         * Reads a whole list in stored searchIdx order, with no index range limit.
         */
        val sqlGetRecommendBannerBooksById = "$SELECT_LIST_BOOKS_BY_LIST_ID$ORDER_BY_SEARCH_IDX"
        private val sqlGetBookListByCategory = "$SELECT_LIST_BOOKS_BY_LIST_ID$ORDER_BY_SEARCH_IDX"
        private val sqlGetRecommendBannerByType = "SELECT ${RecommendBanner.getAllQueryFields()} FROM RecommendBanner WHERE type=? AND storeType=?"
        private val sqlGetRecommendBannerByStore = "SELECT ${RecommendBanner.getAllQueryFields()} FROM RecommendBanner WHERE storeType=?  ORDER BY sequence"
        private val sqlGetCategoryById = "SELECT ${Category.getAllQueryFields()},${Banner.allQueryFields} FROM Category LEFT JOIN Banner ON Category.banner = Banner.id WHERE Category.categoryId =?"
        /**
         * Both "?" markers take the same flag value, so the test passes only when every bit of
         * that value is set in intergrateAttr.
         */
        private val sqlGetStoreCategoryListByAttr = "SELECT ${Category.getAllQueryFields()} FROM Category WHERE sublist IS NOT ''  AND sublist IS NOT NULL  AND intergrateAttr & ? = ? ORDER BY svridx ASC"
        private val sqlGetBannerCategory = "SELECT ${Category.getAllQueryFields()} FROM Category WHERE id IN \$inClause\$"
        private val sqlGetBannerTopic = "SELECT ${Topic.allQueryFields} FROM Topic WHERE id IN \$inClause\$ "
        private val sqlGetBannerByIds = "SELECT ${Banner.allQueryFields} FROM Banner WHERE id IN \$inClause\$"
        private val sqlGetBookLectureByStoreBookId = "SELECT ${BookLectureExtra.allQueryFields} FROM BookLectureExtra WHERE BookLectureExtra.storeBookId = ? "
        /**
         * Selects categories with bit 8 of intergrateAttr set, the bit cleared by
         * sqlUpdateCategoryRankList.
         */
        private val sqlGetRankListCategory = "SELECT ${Category.getAllQueryFields()} FROM Category WHERE intergrateAttr & 8 > 0  ORDER BY svridx ASC"
        private const val ORDER_BY_SEARCH_IDX = " ORDER BY ListBookInfo.searchIdx"

        /**
         * Only shelf items of type 0 are matched; "#bookIdList" is replaced by an IN clause before
         * the query runs.
         */
        private val sqlIsBooksInShelf = "SELECT ${ShelfItem.getQueryFields("id")} FROM ShelfItem WHERE ShelfItem.type = 0 AND ShelfItem.id IN #bookIdList"
    }
}
