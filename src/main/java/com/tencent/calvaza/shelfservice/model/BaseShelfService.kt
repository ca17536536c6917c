/*
 * Declares the shelf HTTP endpoints as Retrofit methods, each returning an RxJava Observable of
 * the decoded reply. The sync calls send the client's sync keys as query parameters; the POST
 * calls send their arguments as one JSON body, each under the key named in its JSONField
 * annotation. Archiving and renaming share the /shelf/archive path and differ only in argument
 * order.
 */
package com.tencent.calvaza.shelfservice.model

import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.shelfservice.domain.ShelfDataInfoList

import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query

import rx.Observable

interface BaseShelfService {

    @GET("/shelf/sync")
    fun Sync(@Query("synckey") synckey: Long,
             @Query("lectureSynckey") lectureSynckey: Long): Observable<ShelfList>

    /**
     * Same endpoint as Sync, but sends onlyBookid (1 unless given) instead of a lecture sync key.
     */
    @GET("/shelf/sync")
    fun SyncWithOnlyBookId(@Query("synckey") synckey: Long,
                           @Query("onlyBookid") onlyBookid: Int = 1): Observable<ShelfList>

    /**
     * albumIds defaults to an empty list only for Kotlin callers that omit it.
     */
    @JSONEncoded
    @POST("/shelf/syncbook")
    fun GetShelfDataInfo(@JSONField("bookIds") bookIds: List<String>,
                         @JSONField("albumIds") albumIds: List<String> = listOf()
    ): Observable<ShelfDataInfoList>

    /**
     * The three id lists go out together in one request.
     */
    @JSONEncoded
    @POST("/shelf/delete")
    fun DeleteBook (@JSONField("bookIds") books: List<String>,
                    @JSONField("albumIds") albumIds: List<String>,
                    @JSONField("archiveIds") archiveIds: List<Int>
    ): Observable<BooleanResult>

    @JSONEncoded
    @POST("/shelf/add")
    fun AddBook (@JSONField("bookIds") bookIds: List<String>,
                 @JSONField("albumIds") albumIds: List<String>,
                 @JSONField("promoteId") promoteId: String,
                 @JSONField("follow") follow: Int
    ): Observable<BooleanResult>

    @JSONEncoded
    @POST("/shelf/archive")
    fun Archive (@JSONField("bookIds") bookIds: List<String>,
                 @JSONField("lectureBookIds") lectureBookIds: List<String>,
                 @JSONField("archiveId") archiveId: Int,
                 @JSONField("name") name: String
    ): Observable<BooleanResult>

    @JSONEncoded
    @POST("/shelf/archive")
    fun RenameArchive (@JSONField("archiveId") archiveId: Int,
                       @JSONField("name") name: String,
                       @JSONField("bookIds") bookIds: List<String>,
                       @JSONField("lectureBookIds") lectureBookIds: List<String>,
    ): Observable<BooleanResult>

    /**
     * removeBooks is sent as an integer flag rather than a Boolean.
     */
    @JSONEncoded
    @POST("/shelf/deleteArchive")
    fun DeleteArchive (@JSONField("archiveId") archiveId: Int,
                       @JSONField("removeBooks") removeBooks: Int
    ): Observable<BooleanResult>
}
