/*
 * Builds and migrates the database schema for a list of domain objects by calling each object's
 * own table helpers in a fixed order. onCreate creates every table and then calls onCreateIndex,
 * so indexes are built only after all tables exist. onUpgrade asks each domain object to upgrade
 * its table and stores the key set of the map each one returns under that object's name. It keeps
 * only the non-empty sets and rebuilds all indexes when at least one set remains. All three
 * methods walk the same domain objects in the same order, and the version getter exposes the
 * constant that goes with this schema.
 */
package com.tencent.calvaza.model.domain

import com.tencent.moai.database.sqlite.SQLiteDatabase

/**
 * Designed for create or migrate necessary domain in the Reader App
 */
object WRReader {

    /**
     * Schema version returned by the version getter. Nothing in this object reads a stored version
     * or compares against this one, so the choice between calling onCreate and onUpgrade is made
     * outside this object. Raising the number here does not by itself run anything in this file.
     */
    private const val VERSION = 1006

    /**
     * create database schema
     */
    fun onCreate(db: SQLiteDatabase) {
        // Each domain object creates its own table through createTable, one call per line. The
        // onCreateIndex and onUpgrade lists below keep this same order. A new domain object needs
        // a line in all three methods, or it will lack its table, its indexes or its upgrade step.
        Book.createTable(db)
        BookExtra.createTable(db)
        BookLectureExtra.createTable(db)
        ListBookInfo.createTable(db)
        Bookmark.createTable(db)
        Category.createTable(db)
        Topic.createTable(db)
        Banner.createTable(db)
        BookChapterInfo.createTable(db)
        Chapter.createTable(db)
        User.createTable(db)
        UserFollow.createTable(db)
        UserInfo.createTable(db)
        Comment.createTable(db)
        Review.createTable(db)
        ReviewExtra.createTable(db)
        StoryFeedMeta.createTable(db)
        CommonReviewSort.createTable(db)
        RichEditorReview.createTable(db)
        FriendBookReviewListSort.createTable(db)
        WonderfulReviewListSort.createTable(db)
        TopReviewListSort.createTable(db)
        FriendTimeLineSort.createTable(db)
        ShelfItem.createTable(db)
        FriendShelfItem.createTable(db)
        ProfilePublishBook.createTable(db)
        Archive.createTable(db)
        Setting.createTable(db)
        PresentReceiveInfo.createTable(db)
        PresentRefund.createTable(db)
        PresentStatus.createTable(db)
        PresentDetail.createTable(db)
        RecommendBanner.createTable(db)
        DepositAmount.createTable(db)
        ListInfo.createTable(db)
        Promote.createTable(db)
        OfflineReadingInfo.createTable(db)
        DictionaryItem.createTable(db)
        UserReadingInfo.createTable(db)
        Correction.createTable(db)
        BookFlyLeaf.createTable(db)
        BookLog.createTable(db)
        BookNotesInfo.createTable(db)
        ChatMessage.createTable(db)
        Session.createTable(db)
        RefContent.createTable(db)
        BookInventoryContent.createTable(db)
        BookInventoryComment.createTable(db)
        OfficialArticle.createTable(db)
        Recent.createTable(db)
        ShelfInfo.createTable(db)
        AudioColumn.createTable(db)
        LectureBook.createTable(db)
        ReadRecord.createTable(db)
        MpReadRecord.createTable(db)
        MPReviewSort.createTable(db)
        BookRelatedUser.createTable(db)
        LectureVidRank.createTable(db)
        BookLightRead.createTable(db)
        BookReview.createTable(db)
        LineRecommend.createTable(db)
        LectureReviewSort.createTable(db)
        OfflineBook.createTable(db)
        PayLecture.createTable(db)
        LectureGift.createTable(db)
        StoreUserInfo.createTable(db)
        MPCover.createTable(db)
        MpChapter.createTable(db)
        CollageRedDot.createTable(db)
        KvData.createTable(db)
        CardBenefit.createTable(db)
        MemberCard.createTable(db)
        MemberCardCoupon.createTable(db)
        BestMarkContent.createTable(db)
        ConsumeInfo.createTable(db)
        SenseChapter.createTable(db)
        RecommendLike.createTable(db)
        ReadHistoryItem.createTable(db)
        ChapterFakeReview.createTable(db)
        OfflineLecture.createTable(db)
        LectureReview.createTable(db)
        PresentDetailPresentReceiveInfo.createTable(db)
        ChatMessageSession.createTable(db)
        BookInventoryContentUser.createTable(db)
        BookInventoryContentCollector.createTable(db)
        BookInventoryContentSharer.createTable(db)
        // Index creation runs last, after every createTable call above, so any index a createIndex
        // call builds can refer to a table that already exists. If this call were moved before the
        // table calls, index statements could run against tables not yet created.
        onCreateIndex(db)
    }

    /**
     * create database index
     */
    fun onCreateIndex(db:SQLiteDatabase) {
        // This method is called at the end of onCreate and again from onUpgrade whenever a table
        // reported a change. Across the life of a database, each createIndex call can therefore
        // run on a database whose indexes were made by an earlier onCreate. Each call has to cope
        // with finding those indexes already present.
        Book.createIndex(db)
        BookExtra.createIndex(db)
        BookLectureExtra.createIndex(db)
        ListBookInfo.createIndex(db)
        Bookmark.createIndex(db)
        Category.createIndex(db)
        Topic.createIndex(db)
        Banner.createIndex(db)
        BookChapterInfo.createIndex(db)
        Chapter.createIndex(db)
        User.createIndex(db)
        UserFollow.createIndex(db)
        UserInfo.createIndex(db)
        Comment.createIndex(db)
        Review.createIndex(db)
        ReviewExtra.createIndex(db)
        StoryFeedMeta.createIndex(db)
        CommonReviewSort.createIndex(db)
        RichEditorReview.createIndex(db)
        FriendBookReviewListSort.createIndex(db)
        WonderfulReviewListSort.createIndex(db)
        TopReviewListSort.createIndex(db)
        FriendTimeLineSort.createIndex(db)
        ShelfItem.createIndex(db)
        FriendShelfItem.createIndex(db)
        ProfilePublishBook.createIndex(db)
        Archive.createIndex(db)
        Setting.createIndex(db)
        PresentReceiveInfo.createIndex(db)
        PresentRefund.createIndex(db)
        PresentStatus.createIndex(db)
        PresentDetail.createIndex(db)
        RecommendBanner.createIndex(db)
        DepositAmount.createIndex(db)
        ListInfo.createIndex(db)
        Promote.createIndex(db)
        OfflineReadingInfo.createIndex(db)
        DictionaryItem.createIndex(db)
        UserReadingInfo.createIndex(db)
        Correction.createIndex(db)
        BookFlyLeaf.createIndex(db)
        BookLog.createIndex(db)
        BookNotesInfo.createIndex(db)
        ChatMessage.createIndex(db)
        Session.createIndex(db)
        RefContent.createIndex(db)
        BookInventoryContent.createIndex(db)
        BookInventoryComment.createIndex(db)
        OfficialArticle.createIndex(db)
        Recent.createIndex(db)
        ShelfInfo.createIndex(db)
        AudioColumn.createIndex(db)
        LectureBook.createIndex(db)
        ReadRecord.createIndex(db)
        MpReadRecord.createIndex(db)
        MPReviewSort.createIndex(db)
        BookRelatedUser.createIndex(db)
        LectureVidRank.createIndex(db)
        BookLightRead.createIndex(db)
        BookReview.createIndex(db)
        LineRecommend.createIndex(db)
        LectureReviewSort.createIndex(db)
        OfflineBook.createIndex(db)
        PayLecture.createIndex(db)
        LectureGift.createIndex(db)
        StoreUserInfo.createIndex(db)
        MPCover.createIndex(db)
        MpChapter.createIndex(db)
        CollageRedDot.createIndex(db)
        KvData.createIndex(db)
        CardBenefit.createIndex(db)
        MemberCard.createIndex(db)
        MemberCardCoupon.createIndex(db)
        BestMarkContent.createIndex(db)
        ConsumeInfo.createIndex(db)
        SenseChapter.createIndex(db)
        RecommendLike.createIndex(db)
        ReadHistoryItem.createIndex(db)
        ChapterFakeReview.createIndex(db)
        OfflineLecture.createIndex(db)
        LectureReview.createIndex(db)
        PresentDetailPresentReceiveInfo.createIndex(db)
        ChatMessageSession.createIndex(db)
        BookInventoryContentUser.createIndex(db)
        BookInventoryContentCollector.createIndex(db)
        BookInventoryContentSharer.createIndex(db)
    }

    /**
     * upgrade database schema
     */
    fun onUpgrade(db: SQLiteDatabase): LinkedHashMap<String, Set<String>> {
        // Collects the key set of each upgradeTable result, keyed by domain object name.
        // LinkedHashMap keeps insertion order, so later iteration sees tables in the order of the
        // calls below. Every upgradeTable call runs, even for tables whose result turns out to be
        // empty.
        val migratedTableColumnNames = LinkedHashMap<String, Set<String>>()

        // Each string key is written by hand to match the domain object it reports for. A repeated
        // key would overwrite the earlier entry's value while keeping its first position, which
        // would silently drop one table's report from the returned map.
        migratedTableColumnNames["Book"] = Book.upgradeTable(db).keys

        migratedTableColumnNames["BookExtra"] = BookExtra.upgradeTable(db).keys

        migratedTableColumnNames["BookLectureExtra"] = BookLectureExtra.upgradeTable(db).keys

        migratedTableColumnNames["ListBookInfo"] = ListBookInfo.upgradeTable(db).keys

        migratedTableColumnNames["Bookmark"] = Bookmark.upgradeTable(db).keys

        migratedTableColumnNames["Category"] = Category.upgradeTable(db).keys

        migratedTableColumnNames["Topic"] = Topic.upgradeTable(db).keys

        migratedTableColumnNames["Banner"] = Banner.upgradeTable(db).keys

        migratedTableColumnNames["BookChapterInfo"] = BookChapterInfo.upgradeTable(db).keys

        migratedTableColumnNames["Chapter"] = Chapter.upgradeTable(db).keys

        migratedTableColumnNames["User"] = User.upgradeTable(db).keys

        migratedTableColumnNames["UserFollow"] = UserFollow.upgradeTable(db).keys

        migratedTableColumnNames["UserInfo"] = UserInfo.upgradeTable(db).keys

        migratedTableColumnNames["Comment"] = Comment.upgradeTable(db).keys

        migratedTableColumnNames["Review"] = Review.upgradeTable(db).keys

        migratedTableColumnNames["ReviewExtra"] = ReviewExtra.upgradeTable(db).keys

        migratedTableColumnNames["StoryFeedMeta"] = StoryFeedMeta.upgradeTable(db).keys

        migratedTableColumnNames["CommonReviewSort"] = CommonReviewSort.upgradeTable(db).keys

        migratedTableColumnNames["RichEditorReview"] = RichEditorReview.upgradeTable(db).keys

        migratedTableColumnNames["FriendBookReviewListSort"] = FriendBookReviewListSort.upgradeTable(db).keys

        migratedTableColumnNames["WonderfulReviewListSort"] = WonderfulReviewListSort.upgradeTable(db).keys

        migratedTableColumnNames["TopReviewListSort"] = TopReviewListSort.upgradeTable(db).keys

        migratedTableColumnNames["FriendTimeLineSort"] = FriendTimeLineSort.upgradeTable(db).keys

        migratedTableColumnNames["ShelfItem"] = ShelfItem.upgradeTable(db).keys

        migratedTableColumnNames["FriendShelfItem"] = FriendShelfItem.upgradeTable(db).keys

        migratedTableColumnNames["ProfilePublishBook"] = ProfilePublishBook.upgradeTable(db).keys

        migratedTableColumnNames["Archive"] = Archive.upgradeTable(db).keys

        migratedTableColumnNames["Setting"] = Setting.upgradeTable(db).keys

        migratedTableColumnNames["PresentReceiveInfo"] = PresentReceiveInfo.upgradeTable(db).keys

        migratedTableColumnNames["PresentRefund"] = PresentRefund.upgradeTable(db).keys

        migratedTableColumnNames["PresentStatus"] = PresentStatus.upgradeTable(db).keys

        migratedTableColumnNames["PresentDetail"] = PresentDetail.upgradeTable(db).keys

        migratedTableColumnNames["RecommendBanner"] = RecommendBanner.upgradeTable(db).keys

        migratedTableColumnNames["DepositAmount"] = DepositAmount.upgradeTable(db).keys

        migratedTableColumnNames["ListInfo"] = ListInfo.upgradeTable(db).keys

        migratedTableColumnNames["Promote"] = Promote.upgradeTable(db).keys

        migratedTableColumnNames["OfflineReadingInfo"] = OfflineReadingInfo.upgradeTable(db).keys

        migratedTableColumnNames["DictionaryItem"] = DictionaryItem.upgradeTable(db).keys

        migratedTableColumnNames["UserReadingInfo"] = UserReadingInfo.upgradeTable(db).keys

        migratedTableColumnNames["Correction"] = Correction.upgradeTable(db).keys

        migratedTableColumnNames["BookFlyLeaf"] = BookFlyLeaf.upgradeTable(db).keys

        migratedTableColumnNames["BookLog"] = BookLog.upgradeTable(db).keys

        migratedTableColumnNames["BookNotesInfo"] = BookNotesInfo.upgradeTable(db).keys

        migratedTableColumnNames["ChatMessage"] = ChatMessage.upgradeTable(db).keys

        migratedTableColumnNames["Session"] = Session.upgradeTable(db).keys

        migratedTableColumnNames["RefContent"] = RefContent.upgradeTable(db).keys

        migratedTableColumnNames["BookInventoryContent"] = BookInventoryContent.upgradeTable(db).keys

        migratedTableColumnNames["BookInventoryComment"] = BookInventoryComment.upgradeTable(db).keys

        migratedTableColumnNames["OfficialArticle"] = OfficialArticle.upgradeTable(db).keys

        migratedTableColumnNames["Recent"] = Recent.upgradeTable(db).keys

        migratedTableColumnNames["ShelfInfo"] = ShelfInfo.upgradeTable(db).keys

        migratedTableColumnNames["AudioColumn"] = AudioColumn.upgradeTable(db).keys

        migratedTableColumnNames["LectureBook"] = LectureBook.upgradeTable(db).keys

        migratedTableColumnNames["ReadRecord"] = ReadRecord.upgradeTable(db).keys

        migratedTableColumnNames["MpReadRecord"] = MpReadRecord.upgradeTable(db).keys

        migratedTableColumnNames["MPReviewSort"] = MPReviewSort.upgradeTable(db).keys

        migratedTableColumnNames["BookRelatedUser"] = BookRelatedUser.upgradeTable(db).keys

        migratedTableColumnNames["LectureVidRank"] = LectureVidRank.upgradeTable(db).keys

        migratedTableColumnNames["BookLightRead"] = BookLightRead.upgradeTable(db).keys

        migratedTableColumnNames["BookReview"] = BookReview.upgradeTable(db).keys

        migratedTableColumnNames["LineRecommend"] = LineRecommend.upgradeTable(db).keys

        migratedTableColumnNames["LectureReviewSort"] = LectureReviewSort.upgradeTable(db).keys

        migratedTableColumnNames["OfflineBook"] = OfflineBook.upgradeTable(db).keys

        migratedTableColumnNames["PayLecture"] = PayLecture.upgradeTable(db).keys

        migratedTableColumnNames["LectureGift"] = LectureGift.upgradeTable(db).keys

        migratedTableColumnNames["StoreUserInfo"] = StoreUserInfo.upgradeTable(db).keys

        migratedTableColumnNames["MPCover"] = MPCover.upgradeTable(db).keys

        migratedTableColumnNames["MpChapter"] = MpChapter.upgradeTable(db).keys

        migratedTableColumnNames["CollageRedDot"] = CollageRedDot.upgradeTable(db).keys

        migratedTableColumnNames["KvData"] = KvData.upgradeTable(db).keys

        migratedTableColumnNames["CardBenefit"] = CardBenefit.upgradeTable(db).keys

        migratedTableColumnNames["MemberCard"] = MemberCard.upgradeTable(db).keys

        migratedTableColumnNames["MemberCardCoupon"] = MemberCardCoupon.upgradeTable(db).keys

        migratedTableColumnNames["BestMarkContent"] = BestMarkContent.upgradeTable(db).keys

        migratedTableColumnNames["ConsumeInfo"] = ConsumeInfo.upgradeTable(db).keys

        migratedTableColumnNames["SenseChapter"] = SenseChapter.upgradeTable(db).keys

        migratedTableColumnNames["RecommendLike"] = RecommendLike.upgradeTable(db).keys

        migratedTableColumnNames["ReadHistoryItem"] = ReadHistoryItem.upgradeTable(db).keys

        migratedTableColumnNames["ChapterFakeReview"] = ChapterFakeReview.upgradeTable(db).keys

        migratedTableColumnNames["OfflineLecture"] = OfflineLecture.upgradeTable(db).keys

        migratedTableColumnNames["LectureReview"] = LectureReview.upgradeTable(db).keys

        migratedTableColumnNames["PresentDetailPresentReceiveInfo"] = PresentDetailPresentReceiveInfo.upgradeTable(db).keys

        migratedTableColumnNames["ChatMessageSession"] = ChatMessageSession.upgradeTable(db).keys

        migratedTableColumnNames["BookInventoryContentUser"] = BookInventoryContentUser.upgradeTable(db).keys

        migratedTableColumnNames["BookInventoryContentCollector"] = BookInventoryContentCollector.upgradeTable(db).keys

        // This is the last upgrade call. After it, migratedTableColumnNames holds one entry per
        // distinct key above, including entries whose sets are empty, in call order.
        migratedTableColumnNames["BookInventoryContentSharer"] = BookInventoryContentSharer.upgradeTable(db).keys


        // Copies into a fresh LinkedHashMap only the entries whose set is non-empty, keeping their
        // order. For example, suppose Book reported {"a","b"}, BookExtra reported an empty set and
        // Chapter reported {"c"}. The result then holds Book followed by Chapter, with no entry
        // for BookExtra.
        val result = LinkedHashMap<String, Set<String>>().apply {
            migratedTableColumnNames.keys.forEach {
                // The lookup cannot give null here because each key comes from this same map. The
                // ?. chain only passes on what takeIf keeps, so put runs only for non-empty sets.
                migratedTableColumnNames[it]?.takeIf { columns -> columns.isNotEmpty() }?.let { columns -> put(it, columns) }
            }
        }

        // Indexes are rebuilt only when at least one table reported keys. If every upgradeTable
        // returned an empty map, onUpgrade makes no index calls and returns an empty map.
        if (result.isNotEmpty()) {
            // Rebuilds indexes for every domain object, not just the changed ones, because
            // onCreateIndex has no way to choose particular tables. It runs after all upgrade
            // calls have finished, so every upgraded table is in its final shape when its indexes
            // are built.
            onCreateIndex(db)
        }

        // The caller receives only the tables that reported keys, in call order. An empty map
        // means no upgradeTable call reported anything, and in that case no index work was done.
        return result;
    }

    /**
     * Read-only access to VERSION. The getter returns the constant on each access and has no
     * setter, so callers cannot change the schema version at run time.
     */
    val version: Int
        get() = VERSION

}
