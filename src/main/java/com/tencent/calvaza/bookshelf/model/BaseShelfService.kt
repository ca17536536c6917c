package com.tencent.calvaza.bookshelf.model

import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult

import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query

import rx.Observable

/**
 * Each Retrofit shelf endpoint returns an Observable. Archive and RenameArchive both post to
 * /shelf/archive with the same four JSON fields, but their parameters come in a different order,
 * so callers must follow each method's own signature. Ebook and lecture ids always travel in
 * separate lists. Sync also takes a separate sync key for each of the two shelves.
 */
interface BaseShelfService {

    /**
     * 添加到书架
     * @param bookIds 电子书书架
     * @param lectureBookIds 有声书货架
     */
    @JSONEncoded
    @POST("/shelf/add")
    fun AddBook(@JSONField("bookIds") bookIds: List<String>, @JSONField("lectureBookIds") lectureBookIds: List<String>, @JSONField("promoteId") promoteId: String, @JSONField("follow") follow: Int): Observable<BooleanResult>

    /**
     * 将书放到 书架文件夹
     *
     * @param bookIds      电子书id
     * @param lectureBookIds 有声书id
     * @param archiveId    文件夹id
     * @param name         文件夹名称
     */
    @JSONEncoded
    @POST("/shelf/archive")
    fun Archive(@JSONField("bookIds") bookIds: List<String>, @JSONField("lectureBookIds") lectureBookIds: List<String>, @JSONField("archiveId") archiveId: Int, @JSONField("name") name: String): Observable<BooleanResult>

    /**
     * 删除文件夹
     * @param archiveId 需要删除的文件夹id
     */
    @JSONEncoded
    @POST("/shelf/deleteArchive")
    fun DeleteArchive(@JSONField("archiveId") archiveId: Int): Observable<BooleanResult>

    /**
     * 删除书本
     * @param bookIds 电子书id
     * @param lectureBookIds 有声书id
     */
    @JSONEncoded
    @POST("/shelf/delete")
    fun DeleteBook(@JSONField("bookIds") bookIds: List<String>, @JSONField("lectureBookIds") lectureBookIds: List<String>): Observable<BooleanResult>

    /**
     * 重命名文件夹
     * @param archiveId 需要命名的文件夹id
     * @param name 更改的名称
     * @param bookIds 电子书id
     * @param lectureBookIds 有声书id
     */
    @JSONEncoded
    @POST("/shelf/archive")
    fun RenameArchive(@JSONField("archiveId") archiveId: Int, @JSONField("name") name: String, @JSONField("bookIds") bookIds: List<String>, @JSONField("lectureBookIds") lectureBookIds: List<String>): Observable<BooleanResult>

    /**
     * 同步书架数据
     */
    @GET("/shelf/sync")
    fun Sync(@Query("synckey") synckey: Long,
             @Query("lectureSynckey") lectureSynckey: Long): Observable<ShelfList>
}
