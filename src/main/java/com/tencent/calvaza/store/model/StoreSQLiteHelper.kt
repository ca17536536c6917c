/*
 * Caches and reads bookstore data in SQLite: recommend banners per store type, plus the book
 * lists, users, topics, banners and categories they reference, and rank-list categories. Queries
 * are SQL templates in the companion object. Their $listId$, $minIdx$, $maxIdx$ and $inClause$
 * markers are filled by plain string replacement before rawQuery or execSQL runs them. Reading a
 * store starts from getSimpleBookStoreBanner, whose comma-separated id columns then drive
 * getBannerTopic, getBannerCategory, getBannerBanners and getBannerUserCursor. Rows become domain
 * objects through convertFrom, with extra columns read under their Table_column alias. The
 * clearing methods delete banner rows and the rows those banners point at, some inside a
 * non-exclusive transaction that is rolled back on any exception.
 */
package com.tencent.calvaza.store.model

import com.tencent.calvaza.storesearchservice.domain.SearchFrom
import android.database.Cursor
import com.google.common.base.Splitter
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.Banner
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.BookLectureExtra
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.model.domain.ListBookInfo
import com.tencent.calvaza.model.domain.ListInfo
import com.tencent.calvaza.model.domain.RecommendBanner
import com.tencent.calvaza.model.domain.StoreUserInfo
import com.tencent.calvaza.model.domain.Topic
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.model.storage.SqliteUtil
import com.tencent.calvaza.modelComponent.CalvaZaKotlinSqliteHelper
import com.tencent.calvaza.modelComponent.storage.WRBookSQLiteHelper
import com.tencent.calvaza.storeSearch.fragment.SearchFragment
import com.tencent.calvaza.storeSearch.model.SearchBookList
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import moai.storage.Cache
import java.util.LinkedList

/**
 * 专供于Store使用的SQLite表
 */
class StoreSQLiteHelper(sqLiteOpenHelper: WRBookSQLiteHelper) : CalvaZaKotlinSqliteHelper(sqLiteOpenHelper) {
    /**
     * Markers written as $name$ are not SQLite bind parameters: callers substitute them with
     * String.replace, so every marker must be replaced before the text reaches the database. Plain
     * ? placeholders are bound through the args array, except where a method replaces them as
     * text.
     */
    companion object {
        private const val sqlClearStoreRecommendBannerByType = "DELETE FROM RecommendBanner WHERE storeType=? AND type=?"
        /**
         * Bound with one list id; clearCategoryBooks runs it together with sqlClearListInfo.
         */
        private const val sqlClearListBookInfo = "DELETE FROM ListBookInfo WHERE ListBookInfo.listId=?"
        /**
         * $inClause$ is filled with SqliteUtil.getInClause over several list ids, so one statement
         * removes the rows of many lists.
         */
        private const val sqlClearListBookInfos = "DELETE FROM ListBookInfo WHERE ListBookInfo.listId IN \$inClause\$"
        private const val sqlClearListInfo = "DELETE FROM ListInfo WHERE id = ? "
        /**
         * Base query for the books of one ListBookInfo list. Book rows must exist (inner join),
         * while BookExtra and BookLectureExtra are optional (left joins on storeBookId). It ends
         * with an open WHERE on $listId$ so later templates can append conditions or an ORDER BY.
         */
        private val SELECT_LIST_BOOKS_BY_LIST_ID = ("SELECT " +
                Book.getAllQueryFields() + "," +
                ListBookInfo.allQueryFields + "," +
                BookExtra.getAllQueryFields() + "," +
                BookLectureExtra.allQueryFields
                + " FROM ListBookInfo"
                + " JOIN Book ON " +
                "ListBookInfo.bookId = Book.bookId LEFT JOIN "
                + "BookExtra ON " +
                "ListBookInfo.storeBookId = BookExtra.bookId LEFT JOIN "
                + "BookLectureExtra ON " +
                "ListBookInfo.storeBookId = BookLectureExtra.storeBookId"
                + " WHERE "
                + "ListBookInfo.listId"
                + "=\$listId\$")
        /**
         * Limits the list to a searchIdx window and shuffles it. Within this class each use swaps
         * RANDOM() for ascending searchIdx and uses 1..Integer.MAX_VALUE. For example, listId 42
         * becomes "... listId=42 AND ListBookInfo.searchIdx BETWEEN 1 AND 2147483647 ORDER BY
         * ListBookInfo.searchIdx ASC".
         */
        val sqlGetRecommendBannerHomeBooks = ( SELECT_LIST_BOOKS_BY_LIST_ID
                + " AND "
                + "ListBookInfo.searchIdx"
                + " BETWEEN "
                + "\$minIdx\$"
                + " AND "
                + "\$maxIdx\$"
                + " ORDER BY RANDOM()")
        /**
         * Subquery form of the windowed query, so it can be one side of a UNION ALL.
         */
        val sqlGetRecommendBannerHomeBooksForUnion = ("SELECT * FROM("
                + sqlGetRecommendBannerHomeBooks
                + ')')


        /**
         * Users of a banner: an implicit inner join of StoreUserInfo to User on the user column,
         * filtered by an $inClause$ of StoreUserInfo ids.
         */
        private val sqlBaseGetBannerUsers = ("SELECT "
                + StoreUserInfo.getAllQueryFields()
                + "," + User.getAllQueryFields()
                + " FROM StoreUserInfo"
                + ",User WHERE "
                + "StoreUserInfo.user = "
                + "User.id"
                + " AND StoreUserInfo.id"
                + " IN \$inClause\$")
        /**
         * Adds the searchIdx window and the random order that getBannerUserCursor uses for its
         * non-fixed users.
         */
        private val sqlGetBannerUsers = (sqlBaseGetBannerUsers
                + " AND "
                + "StoreUserInfo.searchIdx"
                + " BETWEEN "
                + "\$minIdx\$"
                + " AND "
                + "\$maxIdx\$"
                + " ORDER BY RANDOM() ")
        /**
         * Subquery form used for the two-part UNION ALL built when a banner has fixed leading
         * users.
         */
        private val sqlGetBannerUsersForUnion = ("SELECT * FROM("
                + sqlGetBannerUsers
                + ')')


        /**
         * The whole recommend list in searchIdx order with no window; only $listId$ needs
         * replacing.
         */
        val sqlGetRecommendBannerBooksById = (SELECT_LIST_BOOKS_BY_LIST_ID
                + ORDER_BY_SEARCH_IDX)

        const val sqlClearAllRecommendBanners = "DELETE FROM RecommendBanner"
        /**
         * Used by clearBookStore outside its transaction.
         */
        const val sqlClearRecommendBannerByStore = "DELETE FROM RecommendBanner WHERE storeType=?"
        const val sqlClearAllTopic = "DELETE FROM Topic"
        const val sqlClearAllTopicBanner = "DELETE FROM RecommendBannerTopic"
        const val sqlClearAllBanners = "DELETE FROM Banner"
        const val sqlClearAllBannerBanners = "DELETE FROM BannerRecommendBanner"
        const val sqlClearAllCategory = "DELETE FROM Category"
        const val sqlClearAllCategoryBanner = "DELETE FROM CategoryRecommendBanner"
        /**
         * The three id-list deletes below are filled from a banner's comma-separated topics,
         * banners or users column.
         */
        const val sqlClearTopicByIds = "DELETE FROM Topic WHERE id IN \$inClause\$"
        const val sqlClearBannerByIds = "DELETE FROM Banner WHERE id IN \$inClause\$"
        const val sqlClearStoreUserInfoByIds = "DELETE FROM StoreUserInfo WHERE id IN \$inClause\$"

        /**
         * Bound arguments are type first, then storeType, which matches the array in
         * getRecommendBanner.
         */
        private val sqlGetRecommendBannerByType = ("SELECT " + RecommendBanner.getAllQueryFields()
                + " FROM RecommendBanner"
                + " WHERE type=?"
                + " AND storeType=?")
        /**
         * A store's banners in sequence order; getRecommendBanners returns them in this order.
         */
        private val sqlGetRecommendBannerByStore = ("SELECT " + RecommendBanner.getAllQueryFields()
                + " FROM RecommendBanner"
                + " WHERE storeType=? " + " ORDER BY sequence")

        /**
         * clearListBookInfoByListId binds the ?, but clearBookStore replaces it with the list info
         * id as text.
         */
        private const val sqlDeleteListBookInfoByListId = "DELETE FROM ListBookInfo WHERE ListBookInfo.listId =? "
        /**
         * The left join keeps a category whose banner row is missing; its Banner columns are then
         * null.
         */
        private val sqlGetCategoryById = ("SELECT "
                + Category.getAllQueryFields() + "," + Banner.allQueryFields
                + " FROM Category"
                + " LEFT JOIN Banner ON " +
                "Category.banner = Banner.id"
                + " WHERE Category.categoryId =?")

        /**
         * getStoreCategoryList replaces both ? with the same number X. The test "intergrateAttr &
         * X = X" therefore keeps only categories that have every bit of X set. Categories with an
         * empty or null sublist are excluded.
         */
        private val sqlGetStoreCategoryListByAttr = ("SELECT "
                + Category.getAllQueryFields()
                + " FROM Category"
                + " WHERE sublist IS NOT '' "
                + " AND sublist IS NOT NULL "
                + " AND intergrateAttr & ? = ?"
                + " ORDER BY svridx ASC")

        /**
         * Rows come back in table order; getBannerCategory reorders them by the banner's id
         * string.
         */
        private val sqlGetBannerCategory = ("SELECT "
                + Category.getAllQueryFields()
                + " FROM Category"
                + " WHERE id IN \$inClause\$")

        private val sqlGetBannerTopic = ("SELECT "
                + Topic.allQueryFields
                + " FROM Topic"
                + " WHERE id IN \$inClause\$ ")

        private val sqlGetBannerByIds = ("SELECT "
                + Banner.allQueryFields
                + " FROM Banner"
                + " WHERE id IN \$inClause\$" )

        /**
         * Bound with a storeBookId; getBookLectureByStoreBookId converts only the first row.
         */
        private val sqlGetBookLectureByStoreBookId = ("SELECT "
                + BookLectureExtra.allQueryFields
                + " FROM BookLectureExtra"
                + " WHERE BookLectureExtra.storeBookId = ? ")

        /**
         * Same text as sqlGetRecommendBannerBooksById, applied to category lists.
         */
        private val sqlGetBookListByCategory = (SELECT_LIST_BOOKS_BY_LIST_ID +
                ORDER_BY_SEARCH_IDX)

        // 排行榜
        private val sqlGetRankListCategory = ("SELECT " + Category.getAllQueryFields()
                + " FROM Category WHERE "
                + "intergrateAttr & " + 8 + " > 0 "
                + " ORDER BY svridx ASC")
        /**
         * Clears bit 8, the rank-list flag that sqlGetRankListCategory tests, on every Category
         * row. For example, intergrateAttr 25 (16+8+1) becomes 17.
         */
        private const val sqlUpdateCategoryRankList = "UPDATE Category SET intergrateAttr = intergrateAttr &~8"

        /**
         * Appended to list queries so books come back in their stored list position.
         */
        private const val ORDER_BY_SEARCH_IDX = " ORDER BY ListBookInfo.searchIdx"
        /**
         * Highest list position stored for one list; SQL MAX yields NULL when the list has no
         * rows.
         */
        private const val sqlGetListBookMaxIdx = "SELECT MAX(searchIdx)  FROM ListBookInfo WHERE ListBookInfo.listId=?"

        /**
         * Covers all StoreUserInfo rows, not just one banner's users.
         */
        private const val sqlGetStoreUserMaxIdx = "SELECT MAX(searchIdx) FROM StoreUserInfo"
        /**
         * Row count of one list, used by the total-count methods.
         */
        private const val sqlGetListBookInfoCount = "SELECT COUNT(id) FROM ListBookInfo WHERE listId =?"
    }

    /**
     * Maps the banner type to its recommend list id through RecommendBannerHomeInfoList.
     */
    private fun buildBannerBookListSQLPart(banner: BookStoreBanner): String {
        return buildBannerBookListSQLPart(banner, RecommendBannerHomeInfoList.getListBookInfoId(banner.type).toString())
    }

    /**
     * Fills the home-books template for the whole list (searchIdx 1 to Integer.MAX_VALUE) and
     * swaps RANDOM() for ascending searchIdx, so the cursor follows stored order instead of being
     * shuffled.
     */
    private fun buildBannerBookListSQLPart(banner: BookStoreBanner, listId: String) =
            sqlGetRecommendBannerHomeBooks
                    .replace("\$listId\$", listId)
                    .replace("\$minIdx\$", "1")
                    .replace("\$maxIdx\$", Integer.MAX_VALUE.toString())
                    .replace("RANDOM()", "ListBookInfo.searchIdx ASC ")

    /**
     * 查找缓存的推荐信息.
     *
     * @param storeType 书城类型
     * @param type 推荐类型
     */
    fun getRecommendBanner(storeType: Int, type: Int): RecommendBanner? {
        // Only the first matching row is converted. With no row or a null cursor, control falls
        // through to return null; use closes the cursor either way.
        readableDatabase.rawQuery(sqlGetRecommendBannerByType, arrayOf(type.toString(), storeType.toString()))?.use {
            if(it.moveToFirst()) {
                val recommendBanner = RecommendBanner()
                recommendBanner.convertFrom(it)
                return recommendBanner
            }
        }
        return null
    }

    /**
     * Loads the banner rows, then gives each one an open book cursor. It returns the same
     * instances it loaded, or the empty list unchanged.
     */
    fun getRecommendBanners(storeType: Int): List<BookStoreBanner> {
        val banners = getSimpleBookStoreBanner(storeType)
        if (banners.isEmpty()) {
            return banners
        }
        banners.forEach {
            val start = System.currentTimeMillis()
            // Stores an open cursor in bannerData; whoever holds the banner is responsible for
            // closing it.
            setRecommendBannerCursor(it)
            // Elapsed time per banner in ms. For example, 73 is reported together with the banner
            // type, while 50 is not.
            val cost = System.currentTimeMillis() - start
            // 耗时超过50ms时上报
            if (cost > 50) {
                OsslogCollect.logBookstoreWithValue(OsslogDefine.BookStore.BookStore_Banner_Get_Data, cost, it.type)
            }
        }
        return banners
    }

    /**
     * Reads users from getBannerUserCursor in cursor order; a null or empty cursor gives an empty
     * list.
     */
    fun getHomeBannerUsers(banner: BookStoreBanner): MutableList<StoreUserInfo> {
        val list = ArrayList<StoreUserInfo>()
        val cursor: Cursor? = getBannerUserCursor(banner)
        cursor.use {
            if(it == null || !it.moveToFirst()){
                return list
            } else {
                do{
                    val info: StoreUserInfo = StoreUserInfo()
                    info.convertFrom(it)
                    // Followers are stored as a comma-separated User id string. Each token is
                    // parsed with toInt, which throws NumberFormatException on a non-numeric
                    // token. The ids are then resolved through the User Cache into a LinkedList.
                    val followers: String? = it.getString(it
                            .getColumnIndex("StoreUserInfo.followers".replace(".", "_")))
                    if (!followers.isNullOrEmpty()) {
                        info.followers = Cache.of(User::class.java).list(
                                followers!!.split(',').map { it.toInt() }, LinkedList())
                    }
                    list.add(info)
                }while (it.moveToNext())
                return list
            }
        }
    }

    /**
     * Blank input returns an empty list before any splitting.
     */
    private fun getSubCategoryList(categoryIdsStr: String): List<Category> {
        if (categoryIdsStr.isBlank()) {
            return emptyList()
        }
        // Guava's Splitter.on(',') keeps empty and untrimmed tokens, so in "3,,4" the empty middle
        // token fails to parse and is skipped below.
        val subIds = Splitter.on(',').split(categoryIdsStr).toList()
        if (subIds.isEmpty()) {
            return emptyList()
        }
        val ids = ArrayList<Int>()
        var parseCount = 0
        // 最多取前三个能解析的子分类id
        for (id in subIds) {
            try {
                // The counter is checked only after a successful parse, so unparsable tokens don't
                // count. For example, "5,x,7,9,11" yields 5, 7 and 9.
                ids.add(Integer.parseInt(id))
                parseCount++
                if (parseCount > 2) {
                    break
                }
            } catch (e: Exception) {
            }
        }
        // Ids are looked up in the Category cache and null entries are dropped, so the result can
        // be shorter than ids.
        val cache = Cache.of(Category::class.java)
        val items = cache.list(ids, ArrayList<Category>())
        val validItems = ArrayList<Category>()
        items.forEach {
            if (null != it) {
                validItems.add(it)
            }
        }
        return validItems
    }

    /**
     * The cursor is handed over unclosed; see getRecommendBanners.
     */
    fun setRecommendBannerCursor(banner: BookStoreBanner) {
        val sql = buildBannerBookListSQLPart(banner)
        var cursor = readableDatabase.rawQuery(sql, EMPTY_STRING_ARRAY)
        banner.bannerData = cursor
    }


    /** 清空指定的缓存的推荐列表. */
    fun clearRecommendBannerListBookInfo(storeType: Int) {
        // Maps each cached banner of the store to its list id by type and deletes all of those
        // lists' ListBookInfo rows in one statement. Banner and ListInfo rows stay in place, and
        // with no banners nothing runs.
        val recommendBanners = getSimpleBookStoreBanner(storeType)
        val listIds = ArrayList<Any>(recommendBanners.size)
        recommendBanners.forEach {
            listIds.add(RecommendBannerHomeInfoList.getListBookInfoId(it.type))
        }
        WRLog.log(4, TAG, "clearRecommendBannerListBookInfo ${recommendBanners.joinToString()}")
        if (listIds.isNotEmpty()) {
            var sql = sqlClearListBookInfos.replace("\$inClause\$", SqliteUtil.getInClause(listIds))
            writableDatabase.execSQL(sql, EMPTY_STRING_ARRAY)
        }
    }

    /**
     * Banners are read first because their topics, banners and users columns are still needed
     * after the store's RecommendBanner rows are deleted. getRecommendBanners also runs each
     * banner's book query and leaves that cursor in bannerData.
     */
    fun clearBookStore(storeType: Int) {
        val recommendBanners = getRecommendBanners(storeType)
        // This delete commits on its own before the transaction begins, so it stays even if the
        // later deletes roll back.
        writableDatabase.execSQL(sqlClearRecommendBannerByStore, arrayOf(storeType.toString()))
        val db: SQLiteDatabase = writableDatabase
        db.beginTransactionNonExclusive()
        try {
            var sql = sqlDeleteListBookInfoByListId
            // Clears the store's category list, whose id is derived from storeType through
            // CategoryList and ListInfo; the id is pasted into the SQL in place of ?.
            val listInfoId = ListInfo.generateId(CategoryList.generateListInfoId(storeType))
            sql = sql.replace("?", listInfoId.toString())
            db.execSQL(sql)
            recommendBanners.forEach {
                // Each non-null id column is split on commas into an IN clause; a null column
                // skips that table.
                it.topicIds?.let { topicIds ->
                    sql = sqlClearTopicByIds.replace("\$inClause\$",
                            SqliteUtil.getInClause(Splitter.on(',').split(topicIds)))
                    db.execSQL(sql)
                }
                it.bannerIds?.let { bannerIds ->
                    sql = sqlClearBannerByIds.replace("\$inClause\$",
                            SqliteUtil.getInClause(Splitter.on(',').split(bannerIds)))
                    db.execSQL(sql)
                }
                it.userIds?.let { userIds ->
                    sql = sqlClearStoreUserInfoByIds.replace("\$inClause\$",
                            SqliteUtil.getInClause(Splitter.on(',').split(userIds)))
                    db.execSQL(sql)
                }
            }
            // Reached only when every delete succeeded. Any exception skips it, and endTransaction
            // then rolls back all deletes made inside the transaction.
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            // 出错时不提交事务
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Bind order is storeType, then type, as in the DELETE's WHERE clause.
     */
    fun clearStoreRecommendBannerByType(storeType: Int, type: Int) {
        writableDatabase.execSQL(sqlClearStoreRecommendBannerByType, arrayOf(storeType.toString(), type.toString()))
    }

    /** 清空指定的缓存的书单列表 */
    fun clearCategoryBooks(category: Category) {
        // The category's ListBookInfo rows and its ListInfo row are deleted together: both go, or
        // on an exception neither does.
        val db: SQLiteDatabase = writableDatabase
        db.beginTransactionNonExclusive()
        try {
            val listId = CategoryBookList.getListBookInfoId(category)
            val listInfoId = CategoryBookList.generateListInfoId(category.categoryId)
            WRLog.log(3, TAG, "clearCategoryBooks ${category.title} categoryId=${category.categoryId} " +
            "listId=$listId listInfoId=$listInfoId")
            db.execSQL(sqlClearListBookInfo, arrayOf(listId.toString()))
            db.execSQL(sqlClearListInfo, arrayOf(listInfoId))
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            // 出错时不提交事务
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Here listId is bound, not pasted as text as in clearBookStore.
     */
    fun clearListBookInfoByListId(listId: String) {
        writableDatabase.execSQL(sqlDeleteListBookInfoByListId, arrayOf(listId))
    }

    /**
     * Drops the rank-list flag from all categories. Afterwards getAllRankListExclude finds no
     * categories until flags are written again.
     */
    fun updateAllCategoryRankList() {
        writableDatabase.execSQL(sqlUpdateCategoryRankList)
    }

    /**
     * Converts each RecommendBanner row and keeps its raw comma-separated categories, topics,
     * users and banners columns, which the getBanner methods and clearBookStore split later. A
     * null cursor or no rows yields an empty list.
     */
    fun getSimpleBookStoreBanner(storeType: Int): List<BookStoreBanner> {
        val list = ArrayList<BookStoreBanner>()
        var cursor: Cursor? = readableDatabase.rawQuery(sqlGetRecommendBannerByStore, arrayOf(storeType.toString()))
        cursor.use {
            if(cursor == null || !cursor.moveToFirst()){
                return list
            } else {
                do {
                    val recommendBanner = BookStoreBanner()
                    recommendBanner.convertFrom(cursor)
                    recommendBanner.categoryIds = cursor.getString(cursor
                            .getColumnIndex("RecommendBanner.categories".replace(".", "_")))
                    recommendBanner.topicIds = cursor.getString(cursor
                            .getColumnIndex("RecommendBanner.topics".replace(".", "_")))
                    recommendBanner.userIds = cursor.getString(cursor
                            .getColumnIndex("RecommendBanner.users".replace(".", "_")))
                    recommendBanner.bannerIds = cursor.getString(cursor
                            .getColumnIndex("RecommendBanner.banners".replace(".", "_")))
                    list.add(recommendBanner)
                }while (cursor.moveToNext())
            }
        }
        return list
    }

    /** 查询Banner关联用户的Cursor, 前fixCount个按序号排列, 其余随机排列 */
    fun getBannerUserCursor(banner: BookStoreBanner): Cursor? {
        // With fixCount > 0, two windows are joined by UNION ALL: searchIdx 1..fixCount ascending,
        // then fixCount+1..Integer.MAX_VALUE at random. For example, fixCount 3 puts positions 1,
        // 2, 3 first and shuffles position 4 onward. Otherwise a single window 1..MAX_VALUE is
        // shuffled.
        var sql = sqlGetBannerUsers
        if (banner.fixCount > 0) {
            sql = sqlGetBannerUsersForUnion.replace("\$minIdx\$", "1")
                    .replace("\$maxIdx\$", banner.fixCount.toString())
                    .replace("RANDOM()", "StoreUserInfo.searchIdx ASC")
            sql += " UNION ALL "
            sql += sqlGetBannerUsersForUnion.replace("\$minIdx\$", (banner.fixCount + 1).toString())
                    .replace("\$maxIdx\$", Integer.MAX_VALUE.toString())
        } else {
            sql = sqlGetBannerUsers.replace("\$minIdx\$", "1")
                    .replace("\$maxIdx\$", Integer.MAX_VALUE.toString())
        }
        var cursor: Cursor? = null
        // replace substitutes every $inClause$, so both union halves use the same user ids. With
        // null userIds no query runs and null is returned.
        if (banner.userIds != null) {
            sql = sql.replace("\$inClause\$", SqliteUtil.getInClause(Splitter.on(',').split(banner.userIds)))
            cursor = readableDatabase.rawQuery(sql, EMPTY_STRING_ARRAY)
        }
        return cursor
    }

    /** 查找推荐的书籍总数. */
    fun getRecommendBannerBookTotalCount(type: Int): Int {
        // Counts the rows of the recommend list mapped from type; the number is read through
        // getValueFromDB.
        return getValueFromDB(sqlGetListBookInfoCount,
                RecommendBannerHomeInfoList.getListBookInfoId(type).toString())
    }

    /** 查找推荐的书籍列表. */
    fun getRecommendBannerBooksCursor(type: Int): Cursor {
        // The cursor covers the whole list in searchIdx order, and the caller must close it.
        val sql = sqlGetRecommendBannerBooksById.replace("\$listId\$", RecommendBannerHomeInfoList.getListBookInfoId(type).toString() )
        return readableDatabase.rawQuery(sql, EMPTY_STRING_ARRAY)
    }

    fun getRecommendBannerUserTotalCount(type: Int): Int {
        return 0
    }

    /**
     * Banners come back in query order, not in bannerIds order; null bannerIds gives an empty
     * list.
     */
    fun getBannerBanners(storeBanner: BookStoreBanner): MutableList<Banner> {
        val items = ArrayList<Banner>()
        val bannerIds = storeBanner.bannerIds
        if (bannerIds != null) {
            var sql = sqlGetBannerByIds
            sql = sql.replace("\$inClause\$", SqliteUtil.getInClause(Splitter.on(',').split(bannerIds)))
            val cursor = readableDatabase.rawQuery(sql, EMPTY_STRING_ARRAY)
            cursor.use {
                if (cursor != null && cursor.moveToFirst()) {
                    do{
                        val item = Banner()
                        item.convertFrom(cursor)
                        items.add(item)
                    }while (cursor.moveToNext())
                }
            }
        }
        return items
    }

    /** 按Banner中topicIds的顺序返回缓存的专题. */
    fun getBannerTopic(banner: BookStoreBanner): MutableList<Topic> {
        if (banner.topicIds == null) {
            return mutableListOf()
        }
        // The split tokens are kept so the rows, which the query returns in table order, can be
        // put back into the banner's id order.
        val ordered = Splitter.on(',').split(banner.topicIds.toString())
        var sql = sqlGetBannerTopic
        sql = sql.replace( "\$inClause\$", SqliteUtil.getInClause(ordered))
        val cursor = readableDatabase.rawQuery(sql, EMPTY_STRING_ARRAY)
        val elements = LinkedHashMap<String, Topic?>()
        cursor.use {
            if (cursor != null && cursor.moveToFirst()) {
                // The column index is looked up once before the loop. Each topic's books column is
                // a comma-separated Book id string, resolved through the Book cache.
                val colIndex = cursor.getColumnIndex("Topic.books".replace('.', '_'))
                do {
                    val item = Topic()
                    item.convertFrom(cursor)
                    val booksStr = cursor.getString(colIndex)
                    if (!booksStr.isNullOrEmpty()) {
                        val cache = Cache.of(Book::class.java)
                        item.books = cache.list(booksStr.split(',').map { it.toInt() }, LinkedList<Book>())
                    }
                    // Keyed by id string, so the loop below matches tokens exactly. A token with
                    // spaces, or an id missing from the table, is skipped; a repeated token adds
                    // the same topic twice.
                    elements.put(item.id.toString(), item)
                }while (cursor.moveToNext())
            }
        }
        val items = ArrayList<Topic>()
        ordered.forEach {
            val item = elements.get(it)
            if (null != item) {
                items.add(item)
            }
        }
        return items
    }


    /** 按Banner中categoryIds的顺序返回缓存的分类, 并按样式加载分类下的书籍. */
    fun getBannerCategory(banner: BookStoreBanner): MutableList<Category> {
        if (banner.categoryIds == null) {
            return mutableListOf()
        }
        // Same reordering as getBannerTopic: results keep the banner's id order, and ids with no
        // Category row are dropped.
        val ordered = Splitter.on(',').split(banner.categoryIds.toString())
        var sql = sqlGetBannerCategory
        val inClause = SqliteUtil.getInClause(ordered)
        sql = sql.replace("\$inClause\$", inClause)
        val categories = readableDatabase.rawQuery(sql, EMPTY_STRING_ARRAY)
        var elements = LinkedHashMap<String, Category?>()
        categories.use {
            if (categories != null && categories.moveToFirst()) {
                do {
                    val category = Category()
                    category.convertFrom(categories)
                    // 样式4和6不加载分类下的书籍, 样式19加载全部书籍
                    if (banner.styleView != 4 && banner.styleView != 6) {
                        // Books come from each category's own list in searchIdx order. Style 19 is
                        // capped at category.totalCount and every other loading style at 6.
                        val listId = CategoryBookList.getListBookInfoId(category)
                        category.books = getBookIntegrationFormDB(buildBannerBookListSQLPart(banner, listId.toString()),
                                if (banner.styleView == 19) category.totalCount else 6)
                        // An empty book list is only logged at level 6; the category is still
                        // returned.
                        if (category.books.isNullOrEmpty()) {
                            WRLog.log(6, TAG, banner.storeType.toString() + " " + banner.name + " listId=" +
                                    listId + " " + category)
                        }
                    }
                    elements.put(category.id.toString(), category)
                } while (categories.moveToNext())
            }
        }
        var items = ArrayList<Category>()
        ordered.forEach {
            val item = elements.get(it)
            if (null != item) {
                items.add(item)
            }
        }
        return items
    }

    /** 执行sql, 最多返回limit条书籍信息. */
    fun getBookIntegrationFormDB(sql: String, limit: Int): MutableList<BookIntegration> {
        // The limit is checked after a row is read, so the first row is always taken when the
        // cursor has one. For example, limit 6 on a 10-row result returns rows 1-6. The SQL itself
        // is not limited, only the conversion loop.
        val cursor = readableDatabase.rawQuery(sql, EMPTY_STRING_ARRAY)
        var i = 0
        val items = ArrayList<BookIntegration>()
        cursor.use {
            if (cursor?.moveToFirst() == true) {
                do{
                    val bookIntegration = BookIntegration()
                    bookIntegration.convertFrom(it)
                    items.add(bookIntegration)
                    i++
                }while (cursor.moveToNext() && i < limit)
            }
        }
        return items
    }

    /**
     * Row count of the category's ListBookInfo list.
     */
    fun getCategoryBooksTotalCount(category: Category): Int {
        return getValueFromDB(sqlGetListBookInfoCount, CategoryBookList.getListBookInfoId(category).toString())
    }

    /**
     * Highest searchIdx in the category's list, with the id derived from the Category object.
     */
    fun getCategoryBooksMaxIdx(category: Category): Int {
        return getValueFromDB(sqlGetListBookMaxIdx, CategoryBookList.getListBookInfoId(category).toString())
    }

    /**
     * The list id is derived from a categoryId string here instead of a Category. The cursor is
     * returned open.
     */
    fun getCategoryBooksCursor(categoryId: String): Cursor {
        val sql = sqlGetBookListByCategory.replace("\$listId\$", CategoryBookList.getListBookInfoId(categoryId).toString())
        val cursor = readableDatabase.rawQuery(sql, EMPTY_STRING_ARRAY)
        return cursor
    }

    /** 查找推荐书单的最大序号. */
    fun getRecommendBookListMaxIdx(type: Int): Int {
        // Same max query as for categories, but on the recommend list chosen by type.
        return getValueFromDB(sqlGetListBookMaxIdx, RecommendBannerHomeInfoList.getListBookInfoId(type).toString())
    }

    fun getRecommendUserMaxIdx(): Int {
        // Maximum over all StoreUserInfo rows.
        return getValueFromDB(sqlGetStoreUserMaxIdx)
    }

    fun getSearchBooksMaxIdx(from: SearchFrom): Int {
        // The list id comes from SearchBookList for the given search source.
        return getValueFromDB(sqlGetListBookMaxIdx, SearchBookList.getListBookInfoId(from).toString())
    }

    fun getCategoryById(catId: String): Category? {
        // A single category with its joined banner columns; null when no row matches.
        readableDatabase.rawQuery(sqlGetCategoryById, arrayOf(catId)).use {
            if (it?.moveToFirst() == true) {
                val category = Category()
                category.convertFrom(it)
                return category
            }
        }
        return null
    }

    /**
     * Each book type 0-3 maps to one flag bit; any other value returns an empty list without
     * querying.
     */
    fun getStoreCategoryList(booktype: Int): List<Category> {
        val rt = ArrayList<Category>()
        val codingFlow: Int
        // 各书城首页分类对应的intergrateAttr标志位
        when (booktype) {
            0 -> codingFlow = 16
            1 -> codingFlow = 32
            2 -> codingFlow = 64
            3 -> codingFlow = 128
            else -> return rt
        }
        // codingFlow or 1 adds bit 1, so booktype 1 gives 33 and only categories with both bits 32
        // and 1 set match. Every ? in the template is replaced, and both of them sit in the mask
        // test.
        val sql = sqlGetStoreCategoryListByAttr
                .replace("?", (codingFlow or 1).toString())
        val c = readableDatabase.rawQuery(sql, EMPTY_STRING_ARRAY)
        c.use {
            if (c != null && c.moveToFirst()) {
                val colName = "Category.sublist".replace(".", "_")
                do {
                    val category = Category()
                    category.convertFrom(c)
                    // A category is kept only if its sublist resolves to at least one cached
                    // subcategory; at most three are attached.
                    val subString = c.getString(c.getColumnIndex(colName))
                    if (!subString.isNullOrEmpty()) {
                        val subs = getSubCategoryList(subString)
                        if (!subs.isEmpty()) {
                            category.sublist = subs
                            rt.add(category)
                        }
                    }
                } while (c.moveToNext())
            }
        }
        return rt
    }

    /**
     * Takes the categories flagged with bit 8, in svridx order, and skips the one whose categoryId
     * equals the argument. Each kept category gets up to 10 books from its list in searchIdx
     * order.
     */
    fun getAllRankListExclude(excludeCategoryId: String = ""): List<Category> {
        val rt = ArrayList<Category>()
        readableDatabase.rawQuery(sqlGetRankListCategory, arrayOf<String>()).use {
            if(it == null || !it.moveToFirst()) {
                return rt
            }
            do{
                val category = Category()
                category.convertFrom(it)
                if (category.categoryId!= excludeCategoryId) {
                    val sql = sqlGetRecommendBannerHomeBooks
                            .replace("\$listId\$", CategoryBookList.getListBookInfoId(category).toString())
                            .replace("\$minIdx\$", "1")
                            .replace("\$maxIdx\$", Integer.MAX_VALUE.toString())
                            .replace("RANDOM()", "ListBookInfo.searchIdx ASC ")
                    val result = getBookIntegrationFormDB(sql, 10)
                    category.books = result
                    rt.add(category)
                }
            }while (it.moveToNext())
        }
        return rt
    }

    fun getBookLectureByStoreBookId(storeBookId: String): BookLectureExtra? {
        // Converts the first matching row only, or returns null when there is none.
        val cursor = writableDatabase.rawQuery(sqlGetBookLectureByStoreBookId, arrayOf(storeBookId))
        var item: BookLectureExtra? = null
        cursor.use {
            if (it?.moveToFirst() == true) {
                item = BookLectureExtra()
                item!!.convertFrom(it)
            }
        }
        return item
    }
}
