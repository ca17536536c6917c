/*
 * Declares the client calls for the review endpoints: creating reviews, editing, deleting, liking,
 * reposting, commenting, and paging a review's comments, likes and related reviews. Several
 * endpoints are reached through more than one overload, so the fields sent depend on which
 * overload the caller picks. The methods share no state and need no call order. Each returns an
 * rx.Observable of the decoded reply.
 */
package com.tencent.calvaza.singlereviewservice.model

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tencent.calvaza.model.customize.PencilNote
import com.tencent.calvaza.model.customizeDomain.RefMpInfo
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.RetrofitInterFace
import com.tencent.calvaza.network.intercept.InterceptBy
import com.tencent.calvaza.network.intercept.InterceptField
import com.tencent.calvaza.network.interceptor.BlockInterceptor
import com.tencent.calvaza.review.domain.CommentLikeResult
import com.tencent.calvaza.review.domain.ReviewItemsResult
import com.tencent.calvaza.review.domain.RichDataReviewItem
import com.tencent.calvaza.singlereviewservice.domain.CommentLoadMoreResult
import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

/**
 * Only the method signatures are declared here. The RetrofitInterFace marker and the
 * InterceptBy/InterceptField tags are read by code outside this interface, so their effect cannot
 * be seen here.
 */
@RetrofitInterFace
interface BaseSingleReviewService {
    /**
     * This is the audio variant of /review/add. It carries audioId, auInterval and chapterUid and
     * has no content field. Only range, abs and audioArticleId may be null.
     */
    @InterceptBy(BlockInterceptor::class)
    @JSONEncoded
    @POST("/review/add")
    fun AddAudioReview(@JSONField("bookId") bookId: String,
                       @JSONField("chapterUid") chapterUid: Int,
                       @JSONField("range") range: String?,
                       @JSONField("abstract") abs: String?,
                       @JSONField("type") type: Int,
                       @JSONField("bookVersion") bookVersion: Int,
                       @JSONField("audioId") audioId: String,
                       @JSONField("auInterval") auInterval: Int,
                       @JSONField("audioArticleId") audioArticleId: String?
    ): Observable<Review>

    /**
     * This AddReview overload has no chapterUid, and its htmlContent must be non-null. atUserVids
     * is a non-null list, so a review that mentions nobody passes an empty list. refReviewId and
     * originalReviewId are both tagged with the same InterceptField key, "reviewId".
     */
    @InterceptBy(BlockInterceptor::class)
    @JSONEncoded
    @POST("/review/add")
    fun AddReview(@JSONField("bookId") bookId: String?,
                  @JSONField("content") content: String,
                  @JSONField("range") range: String?,
                  @JSONField("translateMode") translateMode: String?,
                  @JSONField("abstract") abs: String?,
                  @JSONField("type") type: Int, @JSONField("bookVersion") bookVersion: Int,
                  @InterceptField("Vids") @JSONField("atUserVids") atUserVids: List<String>,
                  @JSONField("isPrivate") isPrivate: Int,
                  @JSONField("friendship") friendship: Int,
                  @InterceptField("reviewId") @JSONField("refReviewId") refReviewId: String?,
                  @InterceptField("reviewId") @JSONField("originalReviewId") originalReviewId: String?,
                  @JSONField("htmlContent") htmlContent: String,
                  @JSONField("topicRanges") topicRanges: List<String>?,
                  @JSONField("title") title: String?,
                  @JSONField("notVisibleToFriends") notVisibleToFriends: Int
    ): Observable<Review>

    /**
     * This overload differs from the one above by chapterUid, contextAbstract and pencilNote, and
     * its htmlContent may be null. No parameter has a default. Kotlin picks the overload from the
     * argument list, so adding or dropping an argument here can make a call site bind to the other
     * overload.
     */
    @InterceptBy(BlockInterceptor::class)
    @JSONEncoded
    @POST("/review/add")
    fun AddReview(@JSONField("bookId") bookId: String?,
                  @JSONField("content") content: String,
                  @JSONField("chapterUid") chapterUid: Int,
                  @JSONField("range") range: String?,
                  @JSONField("translateMode") translateMode: String?,
                  @JSONField("abstract") abs: String?,
                  @JSONField("contextAbstract") contextAbstract: String?,
                  @JSONField("type") type: Int, @JSONField("bookVersion") bookVersion: Int,
                  @InterceptField("Vids") @JSONField("atUserVids") atUserVids: List<String>,
                  @JSONField("isPrivate") isPrivate: Int,
                  @JSONField("friendship") friendship: Int,
                  @InterceptField("reviewId") @JSONField("refReviewId") refReviewId: String?,
                  @InterceptField("reviewId") @JSONField("originalReviewId") originalReviewId: String?,
                  @JSONField("htmlContent") htmlContent: String?,
                  @JSONField("topicRanges") topicRanges: List<String>?, @JSONField("title") title: String?,
                  @JSONField("notVisibleToFriends") notVisibleToFriends: Int,
                  @JSONField("pencilNote") pencilNote: PencilNote?
    ): Observable<Review>

    /**
     * Unlike the plain AddReview overloads, this one sends a star value. It sends no refReviewId,
     * originalReviewId or notVisibleToFriends, and its content may be null.
     */
    @InterceptBy(BlockInterceptor::class)
    @JSONEncoded
    @POST("/review/add")
    fun AddReviewWithStar(@JSONField("bookId") bookId: String,
                          @JSONField("content") content: String?,
                          @JSONField("range") range: String?,
                          @JSONField("translateMode") translateMode: String?,
                          @JSONField("abstract") abs: String?,
                          @JSONField("type") type: Int, @JSONField("bookVersion") bookVersion: Int,
                          @InterceptField("Vids") @JSONField("atUserVids") atUserVids: List<String>,
                          @JSONField("star") star: Int,
                          @JSONField("isPrivate") isPrivate: Int,
                          @JSONField("friendship") friendship: Int,
                          @JSONField("htmlContent") htmlContent: String?,
                          @JSONField("topicRanges") topicRanges: List<String>?, @JSONField("title") title: String?
    ): Observable<Review>

    /**
     * This is a top-level comment on a review. The reply form below and RewardComment post to the
     * same /review/comment path.
     */
    @InterceptBy(BlockInterceptor::class)
    @JSONEncoded
    @POST("/review/comment")
    fun Comment(@InterceptField("reviewId") @JSONField("reviewId") reviewId: String,
                @JSONField("content") comment: String): Observable<Comment>

    /**
     * The reply form adds toUserVid (an Int, tagged "Vid") and toCommentId, which names the
     * comment being answered.
     */
    @InterceptBy(BlockInterceptor::class)
    @JSONEncoded
    @POST("/review/comment")
    fun Comment(@InterceptField("reviewId") @JSONField("reviewId") reviewId: String,
                @JSONField("content") comment: String,
                @InterceptField("Vid") @JSONField("toUserVid") toUserVid: Int,
                @JSONField("toCommentId") toCommentId: String): Observable<Comment>

    /**
     * isUnlike is sent as an Int flag, not a Boolean. Unlike LikeReview, this call carries no
     * InterceptBy tag.
     */
    @JSONEncoded
    @POST("/review/commentlike")
    fun CommentLike(@JSONField("commentId") commentId: String,
                    @JSONField("isUnlike") isUnlike: Int): Observable<CommentLikeResult>

    /**
     * Retrofit leaves out a query parameter whose value is null, but it always sends isExpandAll,
     * which defaults to 0. For example, CommentLoadMore("r1", null, "c9") sends
     * ?reviewId=r1&commentId=c9&isExpandAll=0, with no booklistId, maxIdx or count.
     */
    @GET("/review/commentloadmore")
    fun CommentLoadMore(@Query("reviewId") reviewId: String?, @Query("booklistId") bookListId: String?,
                        @Query("commentId") commentId: String?,
                        @Query("maxIdx") maxIdx: Int? = null,
                        @Query("count") count: Int? = null,
                        @Query("isExpandAll") isExpandAll: Int = 0): Observable<CommentLoadMoreResult>
    

    /**
     * The result is a BooleanResult, not the deleted object, so callers get no updated comment
     * data back.
     */
    @JSONEncoded
    @POST("/review/delComment")
    fun DeleteComment(@JSONField("commentId") commentId: String): Observable<BooleanResult>

    /**
     * Like DeleteComment, this call has no InterceptBy tag and returns only a BooleanResult.
     */
    @JSONEncoded
    @POST("/review/delete")
    fun DeleteReview(@JSONField("reviewId") reviewId: String): Observable<BooleanResult>

    /**
     * Only the first seven arguments (reviewId through imgList) are required, and every later one
     * defaults to null. Callers set the rest by name, which leaves the positional order free to
     * change only at the end of the list. pictures and link take raw fastjson JSONArray/JSONObject
     * values instead of typed models. abs is sent as "abstract".
     */
    @InterceptBy(BlockInterceptor::class)
    @JSONEncoded
    @POST("/review/useredit")
    fun EditReview(@JSONField("reviewId") reviewId: String,
                   @JSONField("content") content: String?,
                   @JSONField("isPrivate") isPrivate: Int,
                   @JSONField("friendship") friendship: Int,
                   @JSONField("notVisibleToFriends") notVisibleToFriends: Int,
                   @JSONField("star") star: Int?,
                   @JSONField("pictures") imgList: JSONArray?,
                   @JSONField("type") type: Int? = null,
                   @JSONField("notShareToFriend") notShareToFriend: Int? = null,
                   @JSONField("link") link: JSONObject? = null,
                   @JSONField("groupId") groupId: String? = null,
                   @JSONField("bookVersion") bookVersion: Int? = null,
                   @JSONField("refMpInfo") refMpInfo: RefMpInfo? = null,
                   @JSONField("abstract") abs: String? = null,
                   @JSONField("trackId") trackId: String? = null,
                   @JSONField("albumId") albumId: String? = null,
                   //添加划线笔记信息
                   @JSONField("bookId") bookId: String? = null,
                   @JSONField("chapterUid") chapterUid: Int? = null,
                   @JSONField("chapterName") chapterName: String? = null,
                   @JSONField("range") range: String? = null,
                   @JSONField("contextAbstract") contextAbstract: String? = null,
                   @InterceptField("Vids") @JSONField("atUserVids") atUserVids: List<String>? = null,
                   @InterceptField("reviewId") @JSONField("refReviewId") refReviewId: String? = null,
                   @InterceptField("reviewId") @JSONField("originalReviewId") originalReviewId: String? = null,
                   @JSONField("htmlContent") htmlContent: String? = null,
                   @JSONField("topicRanges") topicRanges: List<String>? = null,
                   @JSONField("title") title: String? = null,
                   @JSONField("shareToGroup") shareToGroup: Int? = null,
                   @JSONField("pencilNote") pencilNote: PencilNote? = null,
                   @JSONField("colorStyle") colorStyle: Int? = null
    ): Observable<Review>

    /**
     * This call posts to /review/edit, not /review/useredit, and only moves a review's position
     * (bookId, chapterUid, range). It returns a BooleanResult instead of the updated Review.
     */
    @JSONEncoded
    @POST("/review/edit")
    fun EditReview(@JSONField("reviewId") reviewId: String, @JSONField("bookId") bookId: String,
                   @JSONField("chapterUid") chapterUid: Int, @JSONField("range") range: String): Observable<BooleanResult>

    /**
     * This is the same /review/edit call without chapterUid. It is chosen when the caller has only
     * a bookId and range to send.
     */
    @JSONEncoded
    @POST("/review/edit")
    fun EditReview(@JSONField("reviewId") reviewId: String, @JSONField("bookId") bookId: String,
                   @JSONField("range") range: String): Observable<BooleanResult>

    /**
     * This is the minimal fetch of one review. bookReviewCount is always sent, with no paging of
     * comments or likes.
     */
    @GET("/review/single")
    fun GetReview(@Query("reviewId") reviewId: String,@Query("bookReviewCount") bookReviewCount:Int
    ):Observable<RichDataReviewItem>

    /**
     * This overload hits the same /review/single path but adds a synckey and a count and direction
     * for both comments and likes, so one request can return the review together with pages of its
     * comments and likes.
     */
    @GET("/review/single")
    fun GetReview(@Query("reviewId") reviewId: String, @Query("bookReviewCount") bookReviewCount:Int,@Query("synckey") synckey:Long,
                  @Query("commentsCount") commentsCount:Int,@Query("commentsDirection") commentsDirection:Int,
                  @Query("likesCount") likesCount:Int,@Query("likesDirection") likesDirection:Int
    ): Observable<RichDataReviewItem>

    /**
     * The unlike flag is an Int, where 1 undoes the like, as the "undo" InterceptField tag shows.
     * Without it, the like is added.
     */
    @InterceptBy(BlockInterceptor::class)
    @JSONEncoded
    @POST("/review/like")
    fun LikeReview(@InterceptField("reviewId") @JSONField("reviewId") reviewId: String,
                   @InterceptField("undo")@JSONField("isUnlike") isUnlike: Int): Observable<BooleanResult>

    /**
     * Comments are paged through /review/single by sending commentsMaxIdx as the cursor with a
     * count and direction. No likes parameters are sent, and the same synckey as the first fetch
     * can be passed.
     */
    @GET("/review/single")
    fun LoadMoreReviewComments(@Query("reviewId") reviewId: String,
                               @Query("synckey") synckey:Long,
                               @Query("commentsMaxIdx") commentsMaxIdx:Int,
                               @Query("commentsCount") commentsCount:Int,
                               @Query("commentsDirection") commentsDirection:Int
    ): Observable<RichDataReviewItem>

    /**
     * This mirrors LoadMoreReviewComments, but for likes: likesMaxIdx is the cursor and no
     * comments parameters are sent. Both calls decode into a RichDataReviewItem.
     */
    @GET("/review/single")
    fun LoadMoreReviewLikes(@Query("reviewId") reviewId: String,
                            @Query("synckey") synckey:Long,
                            @Query("likesMaxIdx") likesMaxIdx:Int,
                            @Query("likesCount") likesCount:Int,
                            @Query("likesDirection") likesDirection:Int
    ): Observable<RichDataReviewItem>

    /**
     * repost is an Int flag. The reply only reports success as a BooleanResult.
     */
    @InterceptBy(BlockInterceptor::class)
    @JSONEncoded
    @POST("/review/repost")
    fun Repost(@InterceptField("reviewId") @JSONField("reviewId") reviewId: String,
               @JSONField("repost") repost: Int): Observable<BooleanResult>

    /**
     * This is the plain Comment call plus an isReward flag. Because it shares the /review/comment
     * path, a reward is recorded as a comment and returns a Comment.
     */
    @InterceptBy(BlockInterceptor::class)
    @JSONEncoded
    @POST("/review/comment")
    fun RewardComment(@InterceptField("reviewId") @JSONField("reviewId") reviewId: String,
                      @JSONField("content") comment: String,@JSONField("isReward") isReward: Int): Observable<Comment>

    /**
     * The reply is a ReviewItemsResult list, not a RichDataReviewItem, and count limits how many
     * items are asked for.
     */
    @GET("/review/relatedReviews")
    fun relatedReviews(@Query("reviewId") reviewId: String,
                       @Query("count") count: Int
    ):Observable<ReviewItemsResult>


}
