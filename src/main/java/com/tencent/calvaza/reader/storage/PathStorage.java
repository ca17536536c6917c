/*
 * Builds file paths for reader data under the current account's database directory: style sheets
 * under style, per-book folders under books, and per-chapter files named by chapter id with one
 * extension per kind. The base directory is fetched from the logged-in account and cached in
 * dbPath. getBookPath and getStylePath create their directory on every call, so requesting any
 * chapter path also creates the book folder.
 */
package com.tencent.calvaza.reader.storage;

import android.util.Log;

import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.model.domain.Account;
import com.tencent.calvaza.model.storage.WRBaseSqliteHelper;
import com.tencent.calvaza.util.WRLog;

import d.c.b.a.k;
import d.c.b.a.m;

import java.io.File;
import java.util.List;

import moai.io.Files;
import moai.io.Hashes;

public class PathStorage {
    private static final String TAG = "PathStorage";

    /**
     * Filled in by getDbPath; this class never resets it once it is set.
     */
    private static String dbPath = "";

    /**
     * Removes only the base chapter file and its .st file; failures are logged rather than thrown,
     * so callers cannot tell whether the deletion happened.
     */
    public static void deleteChapterData(String bookId, int chapterId) {
        try {
            Files.deleteQuietly(new File(PathStorage.getStoragePath(bookId, chapterId)));
            Files.deleteQuietly(new File(PathStorage.getStyleIndexPath(bookId, chapterId)));
        } catch (Exception e) {
            WRLog.log(Log.ERROR, TAG, "delete file failed", e);
        }
    }

    /**
     * Author flyleaf data sits directly in the books folder, under the BKDR hash of the author id
     * rather than under a book id.
     */
    public static String getAuthorFlyleafPath(String authorId) {
        return getDbPath() + File.separator + "books" + File.separator + Hashes.BKDRHashInt(authorId);
    }

    public static String getBookImageCachePath(String bookId) {
        return PathStorage.getBookPath(bookId) + File.separator + "imageCache";
    }

    public static String getBookPath(String bookId) {
        String result = PathStorage.getBookPath() + File.separator + bookId;
        File storagePath = new File(result);
        storagePath.mkdirs();
        return result;
    }

    /**
     * Synchronized so that concurrent first calls do not race on the cache. The account lookup
     * runs only while m.a(dbPath) holds, and with no logged-in account the current dbPath is
     * returned unchanged.
     */
    private static synchronized String getDbPath() {
        if (m.a(dbPath)) {
            final Account account = AccountManager.getInstance().getCurrentLoginAccount();
            if (account != null) {
                dbPath = WRBaseSqliteHelper.getAccountDBPath(account.getVid());
            }
        }
        return dbPath;
    }

    public static String getDefaultStylePath() {
        return getStylePath() + File.separator + "wr.css";
    }

    public static String getDownloadPath(final String bookId, final int chapterId) {
        return getStoragePath(bookId, chapterId) + ".res";
    }

    public static String getParaIndexPath(final String bookId, final int chapterId) {
        return getStoragePath(bookId, chapterId) + ".ts";
    }

    public static String getRemoteStoryStylePath() {
        return getStylePath() + File.separator + "wr_remote_story.css";
    }

    /**
     * For chapter 12 and sequence 3 the name is 12.3.seg inside the book folder, next to 12,
     * 12.res, 12.ts and 12.st.
     */
    public static String getSegmentIndexPath(final String bookId, final int chapterId, int sequence) {
        return getStoragePath(bookId, chapterId) + "." + sequence + ".seg";
    }

    public static String getStoragePath(String bookId, int chapterId) {
        return PathStorage.getBookPath(bookId) + File.separator + chapterId;
    }

    public static String getStoryDefaultStylePath() {
        return getStylePath() + File.separator + "wr_android_story.css";
    }

    public static String getStyleIndexPath(String bookId, int chapterId) {
        return getStoragePath(bookId, chapterId) + ".st";
    }

    public static String getStylePath() {
        String result = getDbPath() + File.separator + "style";
        File stylePath = new File(result);
        stylePath.mkdirs();
        return result;
    }

    /**
     * Path for a download that covers several chapters: the id list is passed through k.a("-") and
     * ".res" is appended.
     */
    public static String getDownloadPath(String bookId, List<Integer> chapterIds) {
        return PathStorage.getBookPath(bookId) + File.separator + k.a("-").a(chapterIds) + ".res";
    }

    public static String getBookPath() {
        return getDbPath() + File.separator + "books";
    }

}
