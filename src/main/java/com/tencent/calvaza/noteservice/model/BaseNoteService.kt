/*
 * Declares the note endpoints as Retrofit calls that each return an rx Observable. Methods marked
 * @JSONEncoded POST their @JSONField arguments as named fields, and the others send @Query
 * parameters on a GET. The Long synckey arguments carry the same kind of value that the list
 * types' handleSaveListInfo methods store in their list info.
 */
package com.tencent.calvaza.noteservice.model

import com.tencent.calvaza.model.customizeDomain.RefMpInfo
import com.tencent.calvaza.model.domain.Bookmark
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult

import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query

import rx.Observable

interface BaseNoteService{

    /**
     * translateMode is the only nullable field of this call.
     */
    @JSONEncoded
    @POST("/book/addBookmark")
    fun AddBookmark(@JSONField("bookId") bookId : String
                    , @JSONField("chapterUid") chapterUid : Int
                    , @JSONField("type") type : Int
                    , @JSONField("range") range : String
                    , @JSONField("markText") markText : String
                    , @JSONField("bookVersion") bookVersion : Int
                    , @JSONField("style") style : Int
                    , @JSONField("translateMode") translateMode: String?
    ): Observable<Bookmark>

  /**
   * Shares the /book/addBookmark path with AddBookmark but sends no chapterUid, bookVersion or
   * translateMode, and adds a refMpInfo object instead.
   */
  @JSONEncoded
  @POST("/book/addBookmark")
  fun AddMpBookmark(@JSONField("bookId") bookId : String
    , @JSONField("type") type : Int
    , @JSONField("range") range : String
    , @JSONField("markText") markText : String
    , @JSONField("style") style : Int
    , @JSONField("refMpInfo") refMpInfo : RefMpInfo
  ): Observable<Bookmark>

  @GET("/book/bookmarklist")
  fun BookmarkList(@Query("bookId") bookId: String
                , @Query("synckey") synckey: Long
  ): Observable<BookmarkList>

  @JSONEncoded
  @POST("/book/removeBookmark")
  fun RemoveBookmark( @JSONField("bookmarkId") bookmarkId: String
  ): Observable<BooleanResult>

  @GET("/user/notebooks")
  fun SyncNoteBooks(@Query("synckey") synckey: Long
  ): Observable<AccountNotes>

  @JSONEncoded
  @POST("/book/updateBookmark")
  fun UpdateBookmark( @JSONField("bookmarkId") bookmarkId: String
                    ,  @JSONField("style") style: Int
  ): Observable<BooleanResult>

  /**
   * SyncUserBookReviewList and SyncUserNoBookReviewList both call /review/list and both parse into
   * UserBookReviewList. This one selects by bookId and mine, the other by uservid and type.
   */
  @GET("/review/list")
  fun SyncUserBookReviewList(@Query("bookId") bookId: String
                             , @Query("listType") listType: Int
                             , @Query("mine") mine: Int
                             , @Query("synckey") synckey: Long
                             , @Query("listMode") listMode: Int
  ): Observable<UserBookReviewList>

  @GET("/review/list")
  fun SyncUserNoBookReviewList(@Query("uservid") userVid: String
                               , @Query("listType") listType: Int
                               , @Query("type") type: Int
                               , @Query("synckey") synckey: Long
                               , @Query("listMode") listMode: Int
  ): Observable<UserBookReviewList>

}
