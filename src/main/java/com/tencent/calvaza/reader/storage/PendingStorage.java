/*
 * Buffers chapter layout results per book in memory and later writes them to SQLite in one
 * transaction. add files each PendingIndex under a key made of the bookId concatenated with the
 * storage's isStoryStorage() flag, and within that by chapterUid. flush(storage, bookId) looks up
 * the same key, creates the chapter table, and writes each entry of the map returned by a()
 * through PendingIndex.flush. After writing an entry, it passes that entry's chapterUid to b.
 * PendingIndex holds one chapter's page positions, lines, setting and lengths, and writes config,
 * pages, lines and length in that order inside its own transaction. One shared instance is reached
 * through getInstance, and add and flush are synchronized on it.
 */
package com.tencent.calvaza.reader.storage;

import com.tencent.moai.database.sqlite.SQLiteDatabase;
import com.tencent.calvaza.storage.ReaderStorageInterface;
import com.tencent.calvaza.storage.setting.ChapterSetting;
import com.tencent.calvaza.util.WeTeX;

import d.c.b.b.c_2;
import d.c.b.b.d_2;
import d.c.b.b.e_2;
import d.c.b.b.g_2;

import okio.ByteString;

import java.util.Map;

public class PendingStorage {
    private static String TAG = "PendingStorage";
    private static PendingStorage instance = new PendingStorage();
    /**
     * The outer key is bookId + isStoryStorage(), so bookId "42" with story storage gives "42true"
     * and without it gives "42false". The inner key is chapterUid.
     */
    g_2<String, c_2<Integer, PendingIndex>> pendings;

    public static class PendingIndex {
        private final String bookId;
        private final int chapterUid;
        private final ByteString lines;
        private final int length;
        private final ByteString pagePosInChar;
        private final ByteString pagePosIndex;
        private final ByteString pagesPos;
        private final ChapterSetting setting;
        private final int charCount;

        /**
         * The page arrays are taken in the order pagesPos, pagePosInChar, pagePosIndex. theLength
         * is stored as length and theCharLength as charCount, and updateLength later receives
         * charCount before length.
         */
        public PendingIndex(String theBookId, int theChapterUid, ByteString thePagesPos, ByteString thePagePosInChar, ByteString thePagePosIndex, ByteString theLines, ChapterSetting theConfig, int theLength, int theCharLength) {
            this.bookId = theBookId;
            this.chapterUid = theChapterUid;
            this.pagesPos = thePagesPos;
            this.pagePosInChar = thePagePosInChar;
            this.pagePosIndex = thePagePosIndex;
            this.lines = theLines;
            this.setting = theConfig;
            this.length = theLength;
            this.charCount = theCharLength;
        }

        /**
         * Writes nothing, not even config or lines, when any of the three page arrays is null or
         * is empty. The skip is logged at level 5.
         */
        public void flush(ReaderStorageInterface storage) {
            // Returning before getWritableDatabase means no transaction is opened for an index
            // without pages.
            if (!hasPages()) {
                return;
            }
            SQLiteDatabase sqLiteDatabase = storage.getWritableDatabase();
            // setTransactionSuccessful is only reached after all four updates return.
            // endTransaction in finally runs whether they succeed or throw.
            sqLiteDatabase.beginTransactionNonExclusive();
            try {
                if (this.setting == null) {
                    storage.updateConfig(this.bookId, this.chapterUid, null);
                } else {
                    storage.updateConfig(this.bookId, this.chapterUid, this.setting);
                }
                storage.updatePages(this.bookId, this.chapterUid, this.pagesPos, this.pagePosInChar, this.pagePosIndex);
                storage.updateLines(this.bookId, this.chapterUid, this.lines);
                storage.updateLength(this.bookId, this.chapterUid, this.charCount, this.length);
                sqLiteDatabase.setTransactionSuccessful();
            } finally {
                sqLiteDatabase.endTransaction();
            }
        }

        /** The same write into the reader-side chapter storage (BookStorage / StoryStorage of this package). */
        public void flush(ReaderStorage storage) {
            if (!hasPages()) {
                return;
            }
            SQLiteDatabase sqLiteDatabase = storage.getWritableDatabase();
            sqLiteDatabase.beginTransactionNonExclusive();
            try {
                storage.updateConfig(this.bookId, this.chapterUid, this.setting);
                storage.updatePages(this.bookId, this.chapterUid, this.pagesPos, this.pagePosInChar, this.pagePosIndex);
                storage.updateLines(this.bookId, this.chapterUid, this.lines);
                storage.updateLength(this.bookId, this.chapterUid, this.charCount, this.length);
                sqLiteDatabase.setTransactionSuccessful();
            } finally {
                sqLiteDatabase.endTransaction();
            }
        }

        /** False (and logged) when any of the three page arrays is null or empty. */
        private boolean hasPages() {
            // The checks run in the order pagesPos, pagePosInChar, pagePosIndex, and only the
            // first failing one is logged.
            ByteString pagesPos = this.pagesPos;
            if (pagesPos == null || pagesPos.size() == 0) {
                String tag = PendingStorage.TAG;
                StringBuilder message = new StringBuilder();
                message.append("flush pagesPos empty:");
                message.append(this.pagesPos != null ? Integer.valueOf(0) : null);
                WeTeX.WTLog.log(5, tag, message.toString());
                return false;
            }
            ByteString pagePosInChar = this.pagePosInChar;
            if (pagePosInChar == null || pagePosInChar.size() == 0) {
                String tag = PendingStorage.TAG;
                StringBuilder message = new StringBuilder();
                message.append("flush pagePosInChar empty:");
                message.append(this.pagePosInChar != null ? Integer.valueOf(0) : null);
                WeTeX.WTLog.log(5, tag, message.toString());
                return false;
            }
            ByteString pagePosIndex = this.pagePosIndex;
            if (pagePosIndex == null || pagePosIndex.size() == 0) {
                String tag = PendingStorage.TAG;
                StringBuilder message = new StringBuilder();
                message.append("flush pagePosIndex empty:");
                message.append(this.pagePosIndex != null ? Integer.valueOf(0) : null);
                WeTeX.WTLog.log(5, tag, message.toString());
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return this.bookId + "-" + this.chapterUid;
        }
    }

    /**
     * The anonymous load(key) returns a new d_2.g().a() result for any key it is asked for,
     * without reading storage.
     */
    public PendingStorage() {
        d_2<Object, Object> builder = d_2.g();
        this.pendings = builder.a(
                new e_2<String, c_2<Integer, PendingIndex>>() {
                    @Override
                    public c_2<Integer, PendingIndex> load(String key) throws Exception {
                        return d_2.g().a();
                    }
                });
    }

    public static PendingStorage getInstance() {
        return instance;
    }

    /**
     * The storage passed here must be of the same kind, story or not, as the one later given to
     * flush, because isStoryStorage() is part of the key. A second add for the same chapterUid is
     * put under the same inner key.
     */
    public synchronized void add(PendingIndex pendingIndex, ReaderStorageInterface storage) {
        c_2<Integer, PendingIndex> cache = this.pendings.a(pendingIndex.bookId + storage.isStoryStorage());
        cache.put(pendingIndex.chapterUid, pendingIndex);
    }

    /**
     * Returns false only when nothing is buffered for this book and storage kind. It returns true
     * even if hasPages makes every buffered index skip its write. Each index uses the
     * PendingIndex.flush(ReaderStorageInterface) overload, called inside this method's own
     * transaction.
     */
    public synchronized boolean flush(ReaderStorageInterface storage, String bookId) {
        boolean isStoryStorage = storage.isStoryStorage();
        boolean flushed = true;
        WeTeX.WTLog.log(7, TAG, "flush #1 bookId: " + bookId);
        c_2<Integer, PendingIndex> indexCache = this.pendings.a(bookId + isStoryStorage);
        if (indexCache.size() == 0) {
            flushed = false;
        } else {
            Map<Integer, PendingIndex> map = indexCache.a();
            SQLiteDatabase sqLiteDatabase = storage.getWritableDatabase();
            sqLiteDatabase.beginTransactionNonExclusive();
            try {
                // The chapter table is created before any index writes to it.
                storage.createChapterTable(bookId);
                for (Map.Entry<Integer, PendingIndex> entry : map.entrySet()) {
                    entry.getValue().flush(storage);
                    // b is called with the key right after that entry's flush. If a flush throws,
                    // the loop stops, finally still ends the transaction, and later entries are
                    // not passed to b.
                    indexCache.b(entry.getKey());
                }
                sqLiteDatabase.setTransactionSuccessful();
            } finally {
                sqLiteDatabase.endTransaction();
            }
        }
        WeTeX.WTLog.log(7, TAG, "flush #2 bookId: " + bookId);
        return flushed;
    }
}
