/*
 * Retrofit interface for the book inventory endpoints, which the server paths call booklists.
 * Reads are GETs with query parameters, most carrying a synckey; writes are POSTs whose arguments
 * become JSON body fields named by @JSONField. Each call returns an rx Observable of the parsed
 * response, so no request goes out until it is subscribed. Calls marked @InterceptBy pass through
 * BlockInterceptor, and their @InterceptField arguments are labelled for it under the given keys.
 */
package com.tencent.calvaza.bookinventoryservice.model

import com.tencent.calvaza.bookinventoryservice.domain.CollectResult
import com.tencent.calvaza.bookinventoryservice.domain.RichDataBookInventoryItem
import com.tencent.calvaza.model.customize.InventoryAddItem
import com.tencent.calvaza.model.domain.BookInventoryComment
import com.tencent.calvaza.model.domain.BookInventoryContent
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.intercept.InterceptBy
import com.tencent.calvaza.network.intercept.InterceptField
import com.tencent.calvaza.network.interceptor.BlockInterceptor
import com.tencent.calvaza.review.domain.CommentLikeResult
import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

interface BaseBookInventoryService {
    /**
     * Same path as GetMostMatchedBookInventory, but without the eink_new parameter.
     */
    @GET("/booklist/single")
    fun GetBookInventory(@Query("booklistId") bookInventoryId: String, @Query("synckey") synckey: Long): Observable<RichDataBookInventoryItem>

    /**
     * Lists a user's inventories of the given type; this overload leaves count out of the query.
     */
    @InterceptBy(BlockInterceptor::class)
    @GET("/booklists")
    fun GetBookInventoryList(@InterceptField("Vid") @Query("userVid") userVid: String, @Query("type") type: Int, @Query("synckey") synckey: Long): Observable<BookInventoryList>

    /**
     * Same request, with an explicit count query parameter.
     */
    @InterceptBy(BlockInterceptor::class)
    @GET("/booklists")
    fun GetBookInventoryList(@InterceptField("Vid") @Query("userVid") userVid: String, @Query("type") type: Int, @Query("synckey") synckey: Long, @Query("count") count: Int): Observable<BookInventoryList>

    /**
     * Kotlin callers that omit einkNew send eink_new=1; the response type is the same as
     * GetBookInventory's.
     */
    @GET("/booklist/single")
    fun GetMostMatchedBookInventory(@Query("booklistId") bookInventoryId: String, @Query("synckey") synckey: Long, @Query("eink_new") einkNew: Int = 1): Observable<RichDataBookInventoryItem>

    /**
     * Marks an inventory as read; only its id is sent.
     */
    @JSONEncoded
    @POST("/booklist/read")
    fun ReadBookInventory(@JSONField("booklistId") bookListId: String): Observable<BooleanResult>

    /**
     * Creates an inventory from a name, a description and the item list, and returns the content
     * the server sends back.
     */
    @JSONEncoded
    @POST("/booklist/add")
    fun AddBookInventory(
        @JSONField("name") name: String,
        @JSONField("description") description: String,
        @JSONField("bookItems") bookItems: List<InventoryAddItem>
    ): Observable<BookInventoryContent>

    /**
     * Sends name, description and items together, all as required arguments, so callers must pass
     * current values even for fields they are not changing.
     */
    @JSONEncoded
    @POST("/booklist/update")
    fun UpdateBookInventory(
        @JSONField("booklistId") bookInventoryId: String,
        @JSONField("name") name: String,
        @JSONField("description") description: String,
        @JSONField("bookItems") bookItems: List<InventoryAddItem>
    ): Observable<BookInventoryContent>

    @JSONEncoded
    @POST("/booklist/delete")
    fun DeleteBookInventory(@JSONField("booklistId") bookInventoryId: String): Observable<BooleanResult>

    /**
     * isUnlike is an integer flag, so this one endpoint both likes and unlikes.
     */
    @InterceptBy(BlockInterceptor::class)
    @JSONEncoded
    @POST("/booklist/like")
    fun Like(
        @InterceptField("bookInventoryId") @JSONField("booklistId") bookInventoryId: String,
        @JSONField("isUnlike") isUnlike: Int
    ): Observable<BooleanResult>

    /**
     * Reply form: also sends the target user's vid and comment id, with toUserVid labelled for the
     * interceptor under Vid.
     */
    @InterceptBy(BlockInterceptor::class)
    @JSONEncoded
    @POST("/booklist/comment")
    fun Comment(
        @InterceptField("bookInventoryId") @JSONField("booklistId") bookInventoryId: String,
        @JSONField("content") content: String,
        @InterceptField("Vid") @JSONField("toUserVid") toUserVid: Int,
        @JSONField("toCommentId") toCommentId: String
    ): Observable<BookInventoryComment>

    /**
     * Top-level comment, sending only the inventory id and the text.
     */
    @InterceptBy(BlockInterceptor::class)
    @JSONEncoded
    @POST("/booklist/comment")
    fun Comment(
        @InterceptField("bookInventoryId") @JSONField("booklistId") bookInventoryId: String,
        @JSONField("content") content: String
    ): Observable<BookInventoryComment>

    /**
     * Likes or unlikes a comment through the isUnlike flag and returns a CommentLikeResult.
     */
    @JSONEncoded
    @POST("/booklist/commentlike")
    fun CommentLike(@JSONField("commentId") commentId: String, @JSONField("isUnlike") isUnLike: Int): Observable<CommentLikeResult>

    @JSONEncoded
    @POST("/booklist/delComment")
    fun DeleteComment(@JSONField("commentId") commentId: String): Observable<BooleanResult>

    /**
     * isCancel chooses between collecting and uncollecting; the interceptor also sees it under the
     * key undo.
     */
    @InterceptBy(BlockInterceptor::class)
    @JSONEncoded
    @POST("/booklist/collect")
    fun Collect(
        @InterceptField("bookInventoryId") @JSONField("booklistId") bookInventoryId: String,
        @InterceptField("undo") @JSONField("isCancel") isCancel: Int
    ): Observable<CollectResult>

    /**
     * isCancle goes out under the JSON name isCancel, the same flag Collect uses.
     */
    @InterceptBy(BlockInterceptor::class)
    @JSONEncoded
    @POST("/booklist/shareToDiscover")
    fun ShareToDiscover(
        @InterceptField("bookInventoryId") @JSONField("booklistId") bookInventory: String,
        @JSONField("isCancel") isCancle: Int
    ): Observable<BooleanResult>
}
