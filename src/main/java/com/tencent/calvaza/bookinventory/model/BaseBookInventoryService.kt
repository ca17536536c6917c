/*
 * Declares the book-list network endpoints as a Retrofit-style interface in which each method
 * returns an RxJava Observable of the decoded reply. Writes are POSTs that send their arguments as
 * named JSON fields. The list and single-list reads are GETs with query parameters that include a
 * synckey. Several methods are routed through BlockInterceptor with @InterceptBy, and they tag
 * chosen arguments with @InterceptField keys, which sometimes differ from the JSON field name.
 */
package com.tencent.calvaza.bookinventory.model

import com.tencent.calvaza.bookinventory.domain.CollectResult
import com.tencent.calvaza.bookinventory.domain.RichDataBookInventoryItem
import com.tencent.calvaza.model.customizeDomain.InventoryAddItem
import com.tencent.calvaza.model.domain.BookInventoryComment
import com.tencent.calvaza.model.domain.BookInventoryContent
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.intercept.InterceptBy
import com.tencent.calvaza.network.intercept.InterceptField
import com.tencent.calvaza.network.interceptor.BlockInterceptor
import com.tencent.calvaza.review.model.domain.CommentLikeResult
import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

interface BaseBookInventoryService {

    /**
     * Creates a list from a name, a description and its items, and replies with the stored
     * BookInventoryContent.
     */
    @JSONEncoded
    @POST("/booklist/add")
    fun AddBookInventory(@JSONField("name") name: String,@JSONField("description") description:String,@JSONField("bookItems") bookItems: List<InventoryAddItem>): Observable<BookInventoryContent>

    /**
     * Takes the same fields as AddBookInventory plus the target booklistId, so the name,
     * description and item list are all sent again on each update.
     */
    @JSONEncoded
    @POST("/booklist/update")
    fun UpdateBookInventory(@JSONField("booklistId") inventoryId:String,@JSONField("name") name: String,@JSONField("description") description:String,@JSONField("bookItems") bookItems: List<InventoryAddItem>): Observable<BookInventoryContent>

    @JSONEncoded
    @POST("/booklist/delete")
    fun DeleteBookInventory(@JSONField("booklistId") bookInventoryId: String): Observable<BooleanResult>

    @JSONEncoded
    @POST("/booklist/read")
    fun ReadBookInventory(@JSONField("booklistId") bookInventoryId: String): Observable<BooleanResult>

    /**
     * isCancel is sent as an integer JSON field, and the interceptor tag for it uses the key undo
     * rather than isCancel.
     */
    @InterceptBy(BlockInterceptor::class)
    @JSONEncoded
    @POST("/booklist/collect")
    fun Collect(@InterceptField("bookInventoryId") @JSONField("booklistId") bookInventoryId: String, @InterceptField("undo") @JSONField("isCancel") isCancel: Int): Observable<CollectResult>

    /**
     * Sends a top-level comment; it shares the /booklist/comment path with the overload below,
     * which only adds a reply target.
     */
    @InterceptBy(BlockInterceptor::class)
    @JSONEncoded
    @POST("/booklist/comment")
    fun Comment(@InterceptField("bookInventoryId") @JSONField("booklistId") bookInventoryId: String, @JSONField("content") comment: String): Observable<BookInventoryComment>


    /**
     * Sends a reply; toUserVid is an Int here and is tagged under the key Vid, the same key
     * GetBookInventoryList uses for its String userVid.
     */
    @InterceptBy(BlockInterceptor::class)
    @JSONEncoded
    @POST("/booklist/comment")
    fun Comment(@InterceptField("bookInventoryId") @JSONField("booklistId") bookInventoryId: String, @JSONField("content") comment: String, @InterceptField("Vid") @JSONField("toUserVid") toUserVid: Int, @JSONField("toCommentId") toCommentId: String): Observable<BookInventoryComment>

    @JSONEncoded
    @POST("/booklist/delComment")
    fun DeleteComment(@JSONField("commentId") commentId: String): Observable<BooleanResult>

    /**
     * Sends isUnlike as an integer, like CommentLike below; only this one goes through the
     * interceptor.
     */
    @InterceptBy(BlockInterceptor::class)
    @JSONEncoded
    @POST("/booklist/like")
    fun Like(@InterceptField("bookInventoryId") @JSONField("booklistId") bookInventoryId: String, @JSONField("isUnlike") isUnLike: Int): Observable<BooleanResult>

    /**
     * Replies with CommentLikeResult, whereas Like replies with a plain BooleanResult.
     */
    @JSONEncoded
    @POST("/booklist/commentlike")
    fun CommentLike(@JSONField("commentId") commentId: String, @JSONField("isUnlike") isUnLike: Int): Observable<CommentLikeResult>

    @InterceptBy(BlockInterceptor::class)
    @JSONEncoded
    @POST("/booklist/shareToDiscover")
    fun ShareToDiscover(@InterceptField("bookInventoryId") @JSONField("booklistId") bookInventoryId: String, @JSONField("isCancel") isCancel: Int): Observable<BooleanResult>

    /**
     * The two overloads differ only by the optional count query. The reply is parsed into
     * BookInventoryList, whose booklists field fills data.
     */
    @InterceptBy(BlockInterceptor::class)
    @GET("/booklists")
    fun GetBookInventoryList(@InterceptField("Vid")@Query("userVid")vid: String, @Query("type")type: Int, @Query("synckey")synckey: Long): Observable<BookInventoryList>

    @InterceptBy(BlockInterceptor::class)
    @GET("/booklists")
    fun GetBookInventoryList(@InterceptField("Vid")@Query("userVid")vid: String,@Query("type")type: Int, @Query("synckey")synckey: Long,@Query("count") count: Int): Observable<BookInventoryList>

    /**
     * Fetches one list by id with its own synckey; unlike the list calls, it has no interceptor.
     */
    @GET("/booklist/single")
    fun GetBookInventory(@Query("booklistId") bookInventoryId: String,@Query("synckey") synckey: Long): Observable<RichDataBookInventoryItem>

}
