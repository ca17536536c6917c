/*
 * Declares the Retrofit endpoints for bookmarks, notebooks and review lists, each returning an
 * RxJava Observable of the parsed response. POST calls marked JSONEncoded send their arguments as
 * fields of a JSON body, and GET calls send them as query parameters. The list calls take the
 * synckey of the last sync, and their response types (BookmarkList, AccountNotes,
 * UserBookReviewList) store the new key through handleSaveListInfo.
 */
package com.tencent.calvaza.note.model

import com.tencent.calvaza.model.customizeDomain.RefMpInfo
import com.tencent.calvaza.model.domain.Bookmark
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult

import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query

import rx.Observable

interface BaseNoteService {
    /**
     * Adds a bookmark inside a chapter of a book; range and markText are sent as plain strings,
     * and the created Bookmark comes back.
     */
    @JSONEncoded
    @POST("/book/addBookmark")
    fun AddBookmark(@JSONField("bookId") bookId: String,
                    @JSONField("chapterUid") chapterUid: Int,
                    @JSONField("type") type: Int,
                    @JSONField("range") range: String,
                    @JSONField("markText") markText: String,
                    @JSONField("bookVersion") bookVersion: Int,
                    @JSONField("style") style: Int): Observable<Bookmark>

    /**
     * Posts to the same path as AddBookmark but leaves out chapterUid and bookVersion, and sends a
     * refMpInfo object instead.
     */
    @JSONEncoded
    @POST("/book/addBookmark")
    fun AddMpBookmark(@JSONField("bookId") bookId: String,
                      @JSONField("type") type: Int,
                      @JSONField("range") range: String,
                      @JSONField("markText") markText: String,
                      @JSONField("style") style: Int,
                      @JSONField("refMpInfo") refMpInfo: RefMpInfo): Observable<Bookmark>

    /**
     * The BookmarkList response carries book and chapters, which handleUpdated uses to fill in
     * each bookmark.
     */
    @GET("/book/bookmarklist")
    fun BookmarkList(@Query("bookId") bookId: String,
                     @Query("synckey") synckey: Long): Observable<BookmarkList>

    /**
     * Shares the path /review/list with SyncUserNoBookReviewList; this call filters by bookId and
     * mine, the other by uservid and type.
     */
    @GET("/review/list")
    fun SyncUserBookReviewList(
            @Query("bookId") bookId: String,
            @Query("listType") listType: Int,
            @Query("mine") mine: Int,
            @Query("synckey") synckey: Long,
            @Query("listMode") listMode: Int): Observable<UserBookReviewList>

    /**
     * Returns the account-wide notebook list as AccountNotes.
     */
    @GET("/user/notebooks")
    fun SyncNoteBooks(@Query("synckey") synckey: Long): Observable<AccountNotes>

    /**
     * Removes one bookmark by id, and the result comes back only as a BooleanResult.
     */
    @JSONEncoded
    @POST("/book/removeBookmark")
    fun RemoveBookmark(@JSONField("bookmarkId") bookmarkId: String): Observable<BooleanResult>

    /**
     * Only the style of an existing bookmark is sent for change.
     */
    @JSONEncoded
    @POST("/book/updateBookmark")
    fun UpdateBookmark(@JSONField("bookmarkId") bookmarkId: String,
                       @JSONField("style") style: Int): Observable<BooleanResult>

    @GET("/review/list")
    fun SyncUserNoBookReviewList(
            @Query("uservid") uservid: String,
            @Query("listType") listType: Int,
            @Query("type") type: Int,
            @Query("synckey") synckey: Long,
            @Query("listMode") listMode: Int): Observable<UserBookReviewList>
}
