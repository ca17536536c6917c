/*
 * Opens the per-account WRReader SQLite database as a process-wide singleton and wraps the queries
 * the app runs on chapters, books, users, book logs and list info. createInstance builds the
 * helper once from an account directory. The open-helper lifecycle then calls onConfigure, which
 * registers an update hook, then onCreate or onUpgrade, then onOpen, which replicates Setting and
 * attaches the account database. The update hook passes each row-change callback to Domain, the
 * Cache and the MemoryReplicator, except while mIsUpgrading is set during onUpgrade. The other
 * methods open a readable or writable database, run parameterised SQL from the string constants or
 * PreloadSql, and turn cursor rows into booleans, ints or domain objects.
 */
package com.tencent.calvaza.model.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.google.common.a.ai;
import com.tencent.moai.database.sqlite.SQLiteDatabase;
import com.tencent.calvaza.account.model.AccountManager;
import com.tencent.calvaza.feedback.FeedbackMsgData;
import com.tencent.calvaza.model.domain.BookLog;
import com.tencent.calvaza.model.domain.BookRelatedUser;
import com.tencent.calvaza.model.domain.ChapterPrice;
import com.tencent.calvaza.model.domain.ListInfo;
import com.tencent.calvaza.model.domain.Setting;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.model.domain.UserInfo;
import com.tencent.calvaza.model.domain.WRReader;
import com.tencent.calvaza.readingstatservice.model.BookRelated;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;
import com.tencent.calvaza.util.log.osslog.OsslogDefine;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import moai.storage.Cache;
import moai.storage.Domain;

/**
 * DB_DIR, EMPTY_STRING_ARRAY and getAccountDBPath are used below without qualification and no
 * static imports exist, so they come through the WRBaseSqliteHelper parent.
 */
public class WRBookSQLiteHelper extends WRBaseSqliteHelper {
    private static final String TAG = "WRBookSQLiteHelper";

    /**
     * Alias under which the account database is attached in onOpen; on this connection SQL reaches
     * its tables as accountdb.<table>.
     */
    private static final String ATTACH_ACCOUNT_DB_NAME = "accountdb";

    /**
     * File name appended to the account directory in createInstance, giving <accountDir>/WRReader.
     */
    public static final String DBNAME = "WRReader";

    /**
     * Run first by saveChapterPaidCount to clear paid on all chapters of the book before the given
     * chapters are set back to 1.
     */
    private static final String sqlUpdateChapterNotPaid = "UPDATE Chapter SET paid=0 WHERE bookId=?";

    /**
     * Used by resetChapterContentDownload to set the download flag on every chapter of one book at
     * once.
     */
    private static final String sqlUpdateChapterContentDownload = "UPDATE Chapter SET contentDownload = ? WHERE bookId = ?";
    // 用于 判断章节是否下载的 Cursor
    private static final String sqlQueryComicChapterContentDownload =
            "SELECT contentDownload FROM Chapter WHERE bookId = ? AND chapterUid = ? LIMIT 1";
    //  更新单个漫画的 contentDownload
    private static final String sqlUpdateComicContentDownloadByBookIdAndUid =
            "UPDATE Chapter SET contentDownload = ? WHERE bookId = ? AND chapterUid = ?";


    // 查询这本书有几个人在读或听
    private static final String sqlQueryReadingOrListeningUserInfoByBookId =
            "SELECT " +
                    BookRelatedUser.getAllQueryFields() + "," +
                    User.getAllQueryFields() +
                    " FROM"
                    + " BookRelatedUser INNER JOIN User "
                    + " ON BookRelatedUser.user = User.id"
                    + " WHERE bookId = ?"
                    + " AND (type = 1" + " OR type = ?"
                    + ")"
                    + " ORDER BY createIndex ASC"
            ;
    /**
     * getBookLog reads only the first row this returns.
     */
    private static final String sqlQueryBookLog = "SELECT " +
            BookLog.getAllQueryFields() +
            " FROM BookLog" +
            " WHERE BookLog.bookId = ?";
    private static final String sqlGetUserInfo = "SELECT " +
            UserInfo.getAllQueryFields() + " FROM UserInfo" + " WHERE UserInfo.userVid = ?";
    private static final String sqlDeleteListInfoByListInfoId = "DELETE FROM ListInfo WHERE ListInfo.listInfoId LIKE '?%'";

    /**
     * Holds the single helper for the process; createInstance fills it with compareAndSet, so
     * concurrent callers end up sharing whichever instance was published first.
     */
    private static AtomicReference<WRBookSQLiteHelper> instance = new AtomicReference<>();

    /**
     * Aliases already attached through attachDB on this helper; isDBAttached consults it so the
     * same ATTACH is not issued twice.
     */
    private HashSet<String> attachedDBSet = new HashSet<>();

    /**
     * Set for the whole of onUpgrade so the update hook ignores row changes made by schema
     * migration.
     */
    AtomicBoolean mIsUpgrading = new AtomicBoolean(false);
    /**
     * Finds at most one chapter that has a price above 0 and is not marked paid; hasChapterNeedBuy
     * only checks whether a row came back.
     */
    private static final String sqlHasChapterNeedBuy = "SELECT price, paid FROM Chapter " +
            "WHERE Chapter.bookId = ? AND price > 0 AND paid != 1 LIMIT 0,1";
    /**
     * Same as the query above but without the price test, so free chapters that are not marked
     * paid also count.
     */
    private static final String sqlHasChapterUnPaid = "SELECT paid FROM Chapter " +
            "WHERE Chapter.bookId = ? AND paid != 1 LIMIT 0,1";
    /**
     * Mirrors selected tables in memory; onOpen feeds it Setting and every callback of the update
     * hook feeds it row changes. It is null when the helper is built without a Context.
     */
    final MemoryReplicator mReplicator;

    public MemoryReplicator getReplicator() {
        return mReplicator;
    }

    /**
     * 934 is the schema version the open helper compares with the stored one to choose between
     * onCreate, onUpgrade and onDowngrade.
     */
    private WRBookSQLiteHelper(Context context, String dbName) {
        super(context, dbName, null, 934);
        if (context != null) {
            mReplicator = new MemoryReplicator(context, this);
        } else {
            mReplicator = null;
        }

    }

    /**
     * Returns the existing singleton if one is set, otherwise builds a helper for accountId's
     * directory and tries to publish it. If another thread publishes first, compareAndSet fails,
     * the loop repeats and returns that thread's helper, and the one just built is dropped. Once
     * an instance is set, later calls ignore accountId and context.
     */
    public static WRBookSQLiteHelper createInstance(String accountId, Context context) {
        WRBookSQLiteHelper sqliteHelper;
        do {
            sqliteHelper = instance.get();
            if (sqliteHelper != null) {
                return sqliteHelper;
            }
            String dbDir = getAccountDBPath(accountId);
            String dbName = dbDir + File.separator + DBNAME;
            sqliteHelper = new WRBookSQLiteHelper(context, dbName);
        } while (!instance.compareAndSet(null, sqliteHelper));
        return sqliteHelper;
    }

    /**
     * Returns null until createInstance has run.
     */
    public static WRBookSQLiteHelper sharedInstance() {
        return instance.get();
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Loads the Setting table into the replicator each time a connection is opened, before the
        // account database is attached.
        mReplicator.replica(Setting.class);

        AccountManager accountManager = AccountManager.getInstance();
        accountManager.getCurrentLoginAccount();
        // Attaches WRAccount from DB_DIR as accountdb; once the alias is recorded, attachDB skips
        // the ATTACH on later opens through this helper.
        attachDB(db, DB_DIR + "WRAccount", ATTACH_ACCOUNT_DB_NAME);
    }

    private void attachDB(SQLiteDatabase db, final String path, final String alias) {
        // A rejected alias stops here with a RuntimeException before anything is recorded or
        // executed.
        if (ai.isNullOrEmpty(alias)) {
            throw new RuntimeException("alias should not be empty");
        }
        // checked DB if attached
        if (isDBAttached(alias)) {
            return;
        }
        attachedDBSet.add(alias);

        // attach from path
        StringBuilder attachDBSQL = new StringBuilder();
        // Builds the ATTACH statement by text concatenation, e.g. path /x/WRAccount and alias
        // accountdb give ATTACH DATABASE '/x/WRAccount' AS accountdb.
        attachDBSQL.append("ATTACH DATABASE")
                .append(" '")
                .append(path)
                .append("'")
                .append(" AS ")
                .append(alias);
        db.execSQL(attachDBSQL.toString());
    }

    /**
     * Public entry that attaches to the current writable database under the same once-per-alias
     * rule.
     */
    public void attachDB(final String path, final String alias) {
        attachDB(getWritableDatabase(), path, alias);
    }

    /**
     * Reflects only the aliases recorded by attachDB on this helper; it does not ask SQLite which
     * databases are attached.
     */
    public boolean isDBAttached(final String alias) {
        return attachedDBSet.contains(alias);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the schema for a fresh database: WRReader's tables and the feedback table first,
        // then the review index, whose triggers are defined on the Review table.
        WRReader.INSTANCE.onCreate(db);
        FeedbackMsgData.createTable(db);
        createReviewIndex(db);
    }

    private void createReviewIndex(SQLiteDatabase db) {
        // Full-text table whose docid equals the Review rowid and whose content copies the review
        // text, using the tokenizer named tag with two '#' arguments.
        db.execSQL("create virtual table if not exists ReviewTag using fts4(tokenize=tag '#' '#')");
        // Before an update or delete on Review the old index entry is removed, and after an insert
        // or update the new content is indexed, so ReviewTag follows Review row for row. IF NOT
        // EXISTS lets onUpgrade run the same statements again on an existing database.
        db.execSQL("create trigger if not exists ReviewTagTriggerBeforeUpdate before update on Review begin delete from ReviewTag where docid=old.rowid; end");
        db.execSQL("create trigger if not exists ReviewTagTriggerBeforeDelete before delete on Review begin delete from ReviewTag where docid=old.rowid; end");
        db.execSQL("create trigger if not exists ReviewTagTriggerAfterUpdate after update on Review begin insert into ReviewTag(docid, content) values(new.rowid, new.content); end");
        db.execSQL("create trigger if not exists ReviewTagTriggerAfterInsert after insert on Review begin insert into ReviewTag(docid, content) values(new.rowid, new.content); end");
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // Registered at configure time so that row changes made from then on reach the callback
        // below.
        db.addUpdateHook(new SQLiteDatabase.UpdateHook() {
            @Override
            public void callback(SQLiteDatabase.HookType hookType, String dbName, String tableName, int rowid) {
                // Changes made during onUpgrade come from migration, so Domain, Cache and the
                // replicator are not told about them.
                if (mIsUpgrading.get()) {
                    WRLog.log(Log.WARN, TAG, "db is upgrading, ignore updateHook");
                    return;
                } else {
                    // Otherwise the row is marked dirty for Domain, the connection's Cache is told
                    // when one exists, and the replicator gets the same event with its hook type
                    // and database name.
                    Domain.markDirty(db, tableName, rowid);
                    final Cache cache = Cache.from(db);
                    if (cache != null) {
                        cache.updateHook(tableName, rowid);
                    }

                    mReplicator.updateHook(db, hookType, dbName, tableName, rowid);
                }
            }
        });
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raised before any migration step and cleared in finally, so the hook works again even
        // when a step throws.
        mIsUpgrading.set(true);

        // The elapsed time of the whole upgrade is reported as db_upgrade from the finally block,
        // e.g. 1200 ms for a 1.2 s migration, whether or not the upgrade succeeded.
        long start = System.currentTimeMillis();
        try {
            onDropTable(db, oldVersion);
            WRReader.INSTANCE.onUpgrade(db);
            // Re-creates the review index and triggers after WRReader's own migration.
            createReviewIndex(db);
        } finally {
            long end = System.currentTimeMillis();
            OsslogCollect.logReport(OsslogDefine.LogicError.db_upgrade, end - start, false);
            mIsUpgrading.set(false);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int targetVersion) {
        // Leaves downgrade handling to the parent, then records the from and to versions as an
        // error event.
        super.onDowngrade(db, oldVersion, targetVersion);

        OsslogCollect.logErrorTracking("Db", -1, "current db downgrade from " + oldVersion + " to " + targetVersion, null);

    }

    /**
     * Reads contentDownload of one chapter, binding chapterId as the chapterUid. Any value above 0
     * counts as downloaded; a missing row gives false.
     */
    private boolean getComicChapterContentDownload(String bookId, int chapterId) {
        SQLiteDatabase db = getReadableDatabase();
        boolean result = false;
        Cursor cursor = null;
        cursor = db.rawQuery(sqlQueryComicChapterContentDownload,
                new String[]{bookId, String.valueOf(chapterId)});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    result = cursor.getInt(0) > 0;
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 更新单个漫画章节下载状态
     * @param chapterId
     * @param isDownload
     */
    public void setComicChapterDownload(String bookId, int chapterId, boolean isDownload) {
        // Writes "1" or "0" for the single chapter matching bookId and chapterUid; if no chapter
        // matches, no row changes.
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL(sqlUpdateComicContentDownloadByBookIdAndUid, new String[]{isDownload ? 1 + "" : 0 + "",bookId,chapterId + ""});
    }

    /**
     * Sets contentDownload on every chapter of the book: reset true writes 1, false writes 0.
     */
    public void resetChapterContentDownload(String bookId, boolean reset) {
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL(sqlUpdateChapterContentDownload, new String[]{reset ? 1 + "" : 0 + "", bookId});
    }

    public boolean isComicContentDownload(String bookId, int chapterId) {
        return getComicChapterContentDownload(bookId, chapterId);
    }

    /**
     * Returns the first matching row converted into a UserInfo, or null when none matches; the
     * cursor is closed in finally even on the early return.
     */
    public UserInfo getUserInfo(String userVid) {
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        cursor = db.rawQuery(sqlGetUserInfo, new String[]{userVid});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    UserInfo userInfo = new UserInfo();
                    userInfo.convertFrom(cursor);
                    return userInfo;
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Bit 32 of intergrateAttr marks a book as having new reviews. OR sets the bit and AND NOT
     * clears it, leaving other bits untouched; e.g. 5 becomes 37 when set and 37 becomes 5 when
     * cleared.
     */
    private static final String sqlUpdateReviewHasNewArgument = "UPDATE Book SET intergrateAttr = intergrateAttr | 32 WHERE id=?";
    private static final String sqlUpdateReviewHasNotNewArgument = "UPDATE Book SET intergrateAttr = intergrateAttr &~ 32 WHERE id=?";

    public void updateBookHasNewReviews(int bookId, boolean hasNewReviews) {
        final SQLiteDatabase db = getWritableDatabase();

        if (hasNewReviews) {
            db.execSQL(sqlUpdateReviewHasNewArgument, new String[]{String.valueOf(bookId)});
        } else {
            db.execSQL(sqlUpdateReviewHasNotNewArgument, new String[]{String.valueOf(bookId)});
        }
    }

    /**
     * True when at least one chapter of the book has a non-empty title; COUNT(*) yields exactly
     * one row, holding 0 when nothing matches.
     */
    public boolean isBookChapterHasTitle(String bookId) {
        boolean result = false;
        Cursor cursor = null;
        String condition = "SELECT COUNT(*) FROM Chapter WHERE bookId = ? AND length(title) > 0";
        SQLiteDatabase db = getReadableDatabase();
        cursor = db.rawQuery(condition, new String[]{bookId});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0) > 0;

            }
            cursor.close();
        }
        return result;
    }

    /**
     * Filter 2 joins the query's fixed type = 1 test, so BookRelatedUser rows of type 1 or 2 are
     * returned.
     */
    public BookRelated getBookReadingRelated(String bookId) {
        return getBookReadingOrListeningRelated(bookId, 2);
    }

    /**
     * Filter 0 selects BookRelatedUser rows of type 1 or 0.
     */
    public BookRelated getBookListeningRelated(String bookId) {
        return getBookReadingOrListeningRelated(bookId, 0);
    }

    /**
     * Joins BookRelatedUser with User for the book, keeps type 1 plus typeFilter, orders the rows
     * by createIndex and lets BookRelated parse them. An IOException from parsing yields null; the
     * cursor is closed either way.
     */
    private BookRelated getBookReadingOrListeningRelated(String bookId, int typeFilter) {
        final SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sqlQueryReadingOrListeningUserInfoByBookId, new String[]{bookId, String.valueOf(typeFilter)});
        try {
            return new BookRelated(bookId).parse(cursor);
        } catch (IOException e) {
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns up to count chapters whose chapterUid is greater than the given one, in chapterUid
     * order; e.g. chapterUid 10 with count 5 gives the next five uids after 10. The caller owns
     * the cursor and must close it.
     */
    public Cursor getChapterPartInfoListFormUid(final String bookId, final int chapterUid, final int count) {
        return getReadableDatabase().rawQuery(
                "SELECT chapterIdx, chapterUid, price, paid, contentDownload FROM Chapter WHERE Chapter.bookId = ? AND Chapter.chapterUid>?  ORDER BY Chapter.chapterUid LIMIT ?",
                new String[] {
                        bookId,
                        String.valueOf(chapterUid),
                        String.valueOf(count),
                });
    }

    /**
     * Same as the uid variant but keyed on chapterIdx through PreloadSql; the caller closes the
     * cursor.
     */
    public Cursor getChapterPartInfoListFromIdx(final String bookId, final int chapterIdx, final int count) {
        return getReadableDatabase().rawQuery(PreloadSql.sqlGetChapterPartInfoListFromIdx,
                new String[] {
                        bookId,
                        String.valueOf(chapterIdx),
                        String.valueOf(count),
                });
    }

    /**
     * Skips chapters that have a price and are unpaid, so count 5 returns the next five free or
     * paid chapters, which may span more than five indexes.
     */
    public Cursor getUnNeedPaidChapterPartInfoListFromIdx(final String bookId, final int chapterIdx, final int count) {
        return getReadableDatabase().rawQuery(PreloadSql.sqlGetUnNeedPaidChapterPartInfoListFromIdx,
                new String[] {
                        bookId,
                        String.valueOf(chapterIdx),
                        String.valueOf(count),
                });
    }

    //判断某本书是否有需要购买的章节
    public boolean hasChapterNeedBuy(String bookId) {
        // Because of LIMIT 0,1 the count is 0 or 1, so this only tests whether any matching
        // chapter exists.
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(sqlHasChapterNeedBuy, new String[]{bookId});
        if (c != null) {
            try {
                return c.getCount() > 0;
            } finally {
                c.close();
            }
        }
        return false;
    }


    /**
     * Like hasChapterNeedBuy but with no price condition.
     */
    public boolean hasChapterUnPaid(String bookId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sqlHasChapterUnPaid, new String[]{bookId});
        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * SQL shared by the preload queries. The Idx variants key on chapterIdx and the Uid variant on
     * chapterUid, and all return the same five columns in the same order.
     */
    public static class PreloadSql {
        private static final String sqlGetChapterPartInfoListFromIdx = "SELECT chapterIdx, chapterUid, price, paid, contentDownload FROM Chapter WHERE Chapter.bookId = ? AND Chapter.chapterIdx>?  ORDER BY Chapter.chapterIdx LIMIT ?";
        private static final String sqlGetChapterPartInfoListFromUid = "SELECT chapterIdx, chapterUid, price, paid, contentDownload FROM Chapter WHERE Chapter.bookId = ? AND Chapter.chapterUid>?  ORDER BY Chapter.chapterUid LIMIT ?";
        private static final String sqlGetUnNeedPaidChapterPartInfoListFromIdx = "SELECT chapterIdx, chapterUid, price, paid, contentDownload FROM Chapter WHERE Chapter.bookId = ? AND Chapter.chapterIdx>?  AND (price = 0 OR paid = 1) ORDER BY Chapter.chapterIdx LIMIT ?";
    }

    /***
     * 大量加载已购章节数信息的puid
     * @param puids
     * @return [Integer,... ,Integer] 有可能含有[null], 表示还没有解析已购章节数
     */
    public List<Integer> loadChapterPaidCount(final List<String> puids) {
        // Results are collected in a LinkedList whose order follows puids, not the cursor.
        final SQLiteDatabase db = getReadableDatabase();
        final List<Integer> integerList = new LinkedList<>();
        Cursor cursor = db.rawQuery(String.format("select bookId, sum(paid) from chapter where bookId IN %s", SqliteUtil.getInClause(puids)), null);
        if (cursor != null) {
            final HashMap<String, Integer> map = new HashMap<>();
            // Each result row maps a bookId to its paid sum.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                map.put(cursor.getString(0), cursor.getInt(1));
            }
            // Each puid in turn takes its mapped value, or null when the query returned no row for
            // that id.
            for (int i = 0; i < puids.size(); i++) {
                integerList.add(map.get(puids.get(i)));
            }
            cursor.close();
        }
        return integerList;
    }

    /**
     * Merges neighbouring chapters that share a price into one UPDATE ... IN (...) and runs them
     * all in one transaction. E.g. prices 1,1,2,1 for uids 7,8,9,10 give price 1 for (7,8), price
     * 2 for (9) and price 1 for (10). Only adjacent entries merge, so input order decides how many
     * statements run.
     */
    public void saveChapterPrices(final String bookId, List<ChapterPrice> priceList) {
        final SQLiteDatabase db = getWritableDatabase();
        db.beginTransactionNonExclusive();
        try {
            // -1 means no run of equal prices has started yet; after the first element it holds
            // the price of the current run.
            float distinctPrice = -1;
            ChapterPrice chapterPrice = null;
            StringBuilder inClauseUidBuilder = new StringBuilder();
            for (int i = 0; i < priceList.size(); i++) {
                chapterPrice = priceList.get(i);
                if (distinctPrice == -1) {
                    distinctPrice = chapterPrice.getPrice();
                    inClauseUidBuilder.setLength(0);
                    inClauseUidBuilder.append("(").append(chapterPrice.getChapterUid());
                    // A run is flushed at once when it ends on the last element, because no later
                    // element will close it; a one-element list is written right here.
                    if (i == priceList.size() - 1) {
                        inClauseUidBuilder.append(")");
                        db.execSQL("UPDATE Chapter SET price=? WHERE bookId=? AND chapterUid in $inClause$".replace("$inClause$", inClauseUidBuilder.toString()),
                                new String[]{String.valueOf(distinctPrice), bookId});
                    }
                } else {
                    if (distinctPrice == chapterPrice.getPrice()) {
                        inClauseUidBuilder.append(",").append(chapterPrice.getChapterUid());
                        if (i == priceList.size() - 1) {
                            inClauseUidBuilder.append(")");
                            db.execSQL("UPDATE Chapter SET price=? WHERE bookId=? AND chapterUid in $inClause$".replace("$inClause$", inClauseUidBuilder.toString()),
                                    new String[]{String.valueOf(distinctPrice), bookId});
                        }
                    } else {
                        // The price changed: the current run is closed and flushed, then a new run
                        // starts with this chapter.
                        inClauseUidBuilder.append(")");
                        // 刷新到一张表
                        db.execSQL("UPDATE Chapter SET price=? WHERE bookId=? AND chapterUid in $inClause$".replace("$inClause$", inClauseUidBuilder.toString()),
                                new String[]{String.valueOf(distinctPrice), bookId});

                        distinctPrice = chapterPrice.getPrice();
                        inClauseUidBuilder.setLength(0);
                        inClauseUidBuilder.append("(").append(chapterPrice.getChapterUid());
                        if (i == priceList.size() - 1) {
                            inClauseUidBuilder.append(")");
                            db.execSQL("UPDATE Chapter SET price=? WHERE bookId=? AND chapterUid in $inClause$".replace("$inClause$", inClauseUidBuilder.toString()),
                                    new String[]{String.valueOf(distinctPrice), bookId});
                        }
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // The failure is only logged; endTransaction then runs without
            // setTransactionSuccessful, so none of the price updates persist.
            WRLog.log(Log.DEBUG, TAG, "saveChapterPrices fail:" + e.toString());
        } finally {
            db.endTransaction();
        }

    }

    // 先将整本书标为未购买, 再把给定章节标为已购买
    public void saveChapterPaidCount(final String bookId, List<Integer> additionChapterPaidCountList) {
        // The reset and the paid update share one transaction, so if the update throws the reset
        // is rolled back as well. The list values are matched against chapterUid in the IN clause.
        final SQLiteDatabase db = getWritableDatabase();
        ContentValues cvs = new ContentValues();
        cvs.put("paid", 1);
        db.beginTransactionNonExclusive();
        try {
            db.execSQL(sqlUpdateChapterNotPaid, new String[]{bookId});
            db.update("Chapter", cvs,
                    String.format("%s IN %s AND %s = ?", "chapterUid", SqliteUtil.getInClause(additionChapterPaidCountList), "bookId"),
                    new String[]{bookId});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes through User's own updateOrReplace on the writable database.
     */
    public void saveCurrentAccountUser(User user) {
        user.updateOrReplace(getWritableDatabase());
    }

    /**
     * Runs a query with one bound argument and returns column 0 of the first row as an int, or 0
     * when no row comes back, so a 0 result can mean either case.
     */
    public int getValueFromDB(final String sql, final String field) {
        final SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{field});
        int value = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                value = cursor.getInt(0);
            }
            cursor.close();
        }
        return value;
    }

    /**
     * Variant for queries with no arguments, passing the parent's empty argument array.
     */
    public int getValueFromDB(final String sql) {
        final SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, EMPTY_STRING_ARRAY);
        int value = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                value = cursor.getInt(0);
            }
            cursor.close();
        }
        return value;
    }

    /**
     * Converts the int to text and delegates to the one-argument variant.
     */
    public int getValueFromDB(final String sql, final int field) {
        return getValueFromDB(sql, String.valueOf(field));
    }

    /**
     * Served from the ListInfo domain cache under the id ListInfo.generateId builds; no SQL runs
     * in this method.
     */
    public ListInfo getListInfo(String listInfoId) {
        final Cache.DomainCache<ListInfo> cache = Cache.of(ListInfo.class);
        return (ListInfo) cache.get(ListInfo.generateId(listInfoId));
    }

    /**
     * Never returns null: when no BookLog row exists, a new BookLog carrying only the bookId is
     * returned.
     */
    public BookLog getBookLog(String bookId) {
        BookLog bookLog = null;
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        cursor = db.rawQuery(sqlQueryBookLog, new String[]{bookId});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    bookLog = new BookLog();
                    bookLog.convertFrom(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        if (bookLog == null) {
            bookLog = new BookLog();
            bookLog.setBookId(bookId);
        }
        return bookLog;
    }

    public void deleteListInfoByListInfoId(String listInfoId) {
        // The bound id is followed by a wildcard, e.g. id abc deletes rows whose listInfoId is
        // abc, abc1 or abc-2.
        final SQLiteDatabase db = getWritableDatabase();
        // 前缀匹配, listInfoId 作为参数绑定
        db.execSQL("DELETE FROM ListInfo WHERE ListInfo.listInfoId LIKE ? || '%'", new String[]{listInfoId});
    }

    /**
     * Called first in onUpgrade with the old version; its body is empty, so the upgrade goes
     * straight on to WRReader's migration.
     */
    private void onDropTable(SQLiteDatabase db, int oldVersion) {
    }
}
