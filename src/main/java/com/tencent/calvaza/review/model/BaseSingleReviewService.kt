package com.tencent.calvaza.review.model

import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.RetrofitInterFace
import com.tencent.calvaza.network.intercept.InterceptBy
import com.tencent.calvaza.network.intercept.InterceptField
import com.tencent.calvaza.network.interceptor.BlockInterceptor
import com.tencent.calvaza.review.model.domain.CommentLikeResult
import com.tencent.calvaza.review.model.domain.ReviewItemsResult
import com.tencent.calvaza.review.model.domain.RichDataReviewItem
import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

@RetrofitInterFace
interface BaseSingleReviewService {
    /**
     * 添加足迹（听书）
     * 参数：
     * bookId: 书籍Id
     * chapterUid: 章节Id
     * range: 起始范围
     * abstract: 选中的文本内容
     * type: 类型
     * bookVersion: 书籍版本
     * audioId: 音频章节Id
     * auInterval: 音频时间间隔
     * audioArticleId: 听书ArticleId
     */
    @InterceptBy(BlockInterceptor::class)
    @JSONEncoded
    @POST("/review/add")
    fun AddAudioReview(@JSONField("bookId") bookId: String, @JSONField("chapterUid") chapterUid: Int, @JSONField("range") range: String?, @JSONField("abstract") _abstract: String?, @JSONField("type") type: Int, @JSONField("bookVersion") bookVersion: Int, @JSONField("audioId") audioId: String, @JSONField("auInterval") auInterval: Int, @JSONField("audioArticleId") audioArticleId: String?): Observable<Review>
    /**
     * 添加足迹（文本）
     * 参数：
     * bookId: 书籍Id
     * content: 内容
     * chapterUid: 章节Id
     * range: 起始范围
     * abstract: 选中的文本内容
     * type: 类型
     * bookVersion: 书籍版本
     * atUserVids: @用户VidList
     * isPrivate: 是否私有
     * friendship: 是否朋友可见
     * refReviewId: 引用的足迹
     * originalReviewId: 原始Review
     * htmlContent：HTML 内容
     * topicRanges: 话题区间
     */
    @InterceptBy(BlockInterceptor::class)
    @JSONEncoded
    @POST("/review/add")
    fun AddReview(@JSONField("bookId") bookId: String?, @JSONField("content") content: String, @JSONField("chapterUid") chapterUid: Int, @JSONField("range") range: String?, @JSONField("abstract") _abstract: String?, @JSONField("type") type: Int, @JSONField("bookVersion") bookVersion: Int, @InterceptField("Vids")
    @JSONField("atUserVids") atUserVids: List<String>, @JSONField("isPrivate") isPrivate: Int, @JSONField("friendship") friendship: Int, @InterceptField("reviewId")
    @JSONField("refReviewId") refReviewId: String?, @InterceptField("reviewId")
    @JSONField("originalReviewId") originalReviewId: String?, @JSONField("htmlContent") htmlContent: String?, @JSONField("topicRanges") topicRanges: List<String>?, @JSONField("title") title: String?): Observable<Review>
    /**
     * 添加足迹（文本）
     * 参数：
     * bookId: 书籍Id
     * content: 内容
     * range: 起始范围
     * abstract: 选中的文本内容
     * type: 类型
     * bookVersion: 书籍版本
     * atUserVids: @用户VidList
     * isPrivate: 是否私有
     * friendship: 是否朋友可见
     * refReviewId: 引用的足迹
     * originalReviewId: 原始Review
     * htmlContent：HTML 内容
     * topicRanges: 话题区间
     */
    @InterceptBy(BlockInterceptor::class)
    @JSONEncoded
    @POST("/review/add")
    fun AddReview(@JSONField("bookId") bookId: String?, @JSONField("content") content: String, @JSONField("range") range: String?, @JSONField("abstract") _abstract: String?, @JSONField("type") type: Int, @JSONField("bookVersion") bookVersion: Int, @InterceptField("Vids")
    @JSONField("atUserVids") atUserVids: List<String>, @JSONField("isPrivate") isPrivate: Int, @JSONField("friendship") friendship: Int, @InterceptField("reviewId")
    @JSONField("refReviewId") refReviewId: String?, @InterceptField("reviewId")
    @JSONField("originalReviewId") originalReviewId: String?, @JSONField("htmlContent") htmlContent: String, @JSONField("topicRanges") topicRanges: List<String>?, @JSONField("title") title: String?): Observable<Review>
    /**
     * 添加足迹（文本）
     * 参数：
     * bookId: 书籍Id
     * content: 内容
     * range: 起始范围
     * abstract: 选中的文本内容
     * type: 类型
     * bookVersion: 书籍版本
     * atUserVids: @用户VidList
     * isPrivate: 是否私有
     * friendship: 是否朋友可见
     * star: 星标
     * htmlContent：HTML 内容
     * topicRanges: 话题区间
     */
    @InterceptBy(BlockInterceptor::class)
    @JSONEncoded
    @POST("/review/add")
    fun AddReviewWithStar(@JSONField("bookId") bookId: String, @JSONField("content") content: String?, @JSONField("range") range: String?, @JSONField("abstract") _abstract: String?, @JSONField("type") type: Int, @JSONField("bookVersion") bookVersion: Int, @InterceptField("Vids")
    @JSONField("atUserVids") atUserVids: List<String>, @JSONField("star") star: Int, @JSONField("isPrivate") isPrivate: Int, @JSONField("friendship") friendship: Int, @JSONField("htmlContent") htmlContent: String?, @JSONField("topicRanges") topicRanges: List<String>?, @JSONField("title") title: String?): Observable<Review>

    /**
     * 评论足迹
     * 参数：
     * reviewId：评论足迹的Id
     * content：评论内容
     * toUserVid：对谁进行评论（回复）
     * toCommentId：根据评论Id进行回复
     */
    @InterceptBy(BlockInterceptor::class)
    @JSONEncoded
    @POST("/review/comment")
    fun Comment(@InterceptField("reviewId")
    @JSONField("reviewId") reviewId: String, @JSONField("content") content: String, @InterceptField("Vid")
    @JSONField("toUserVid") toUserVid: Int, @JSONField("toCommentId") toCommentId: String): Observable<Comment>

    /**
     * Same endpoint as the reply overload above, but it sends only reviewId and content. No
     * toUserVid or toCommentId is included, so the comment carries no reply target. It goes
     * through the same BlockInterceptor with reviewId marked.
     */
    @InterceptBy(BlockInterceptor::class)
    @JSONEncoded
    @POST("/review/comment")
    fun Comment(@InterceptField("reviewId")
    @JSONField("reviewId") reviewId: String, @JSONField("content") content: String): Observable<Comment>

    /**
     * 评论点赞
     * 参数：
     * commentId: 评论Id
     * isUnlike: 是否取消点赞
     */
    @JSONEncoded
    @POST("/review/commentlike")
    fun CommentLike(@JSONField("commentId") commentId: String, @JSONField("isUnlike") isUnlike: Int): Observable<CommentLikeResult>

    /**
     * 删除评论
     * 参数：
     * commentId: 评论Id
     */
    @JSONEncoded
    @POST("/review/delComment")
    fun DeleteComment(@JSONField("commentId") commentId: String): Observable<BooleanResult>

    /**
     * 删除足迹
     * 参数：
     * reviewId: 足迹Id
     */
    @JSONEncoded
    @POST("/review/delete")
    fun DeleteReview(@JSONField("reviewId") reviewId: String): Observable<BooleanResult>

    /**
     * 编辑足迹
     * 参数：
     * reviewId: 足迹Id
     * bookId: 书籍Id
     * chapterUid: 章节Id
     * range: 起始范围
     */
    @JSONEncoded
    @POST("/review/edit")
    fun EditReview(@JSONField("reviewId") reviewId: String, @JSONField("bookId") bookId: String, @JSONField("chapterUid") chapterUid: Int, @JSONField("range") range: String): Observable<BooleanResult>

    /**
     * Same endpoint as the overload above, without chapterUid, so no chapter field is sent. Range
     * stays non-null in both forms. Neither EditReview form goes through BlockInterceptor.
     */
    @JSONEncoded
    @POST("/review/edit")
    fun EditReview(@JSONField("reviewId") reviewId: String, @JSONField("bookId") bookId: String, @JSONField("range") range: String): Observable<BooleanResult>

    /**
     * 获取单一评论
     * 参数：
     * reviewId：评论Id
     * bookReviewCount: 相关评论数量
     * synckey：用于同步数据
     * commentsCount: 评论数量
     * commentsDirection：评论方向
     * likesCount： 点赞数量
     * likesDirection：点赞方向
     */
    @GET("/review/single")
    fun GetReview(@Query("reviewId") reviewId: String, @Query("bookReviewCount") bookReviewCount: Int): Observable<RichDataReviewItem>

    /**
     * The full form of GetReview, which adds a synckey and the page size and direction for both
     * comments and likes. The short form above sends only reviewId and bookReviewCount.
     * LoadMoreReviewComments and LoadMoreReviewLikes also hit /review/single, sending a max index
     * in place of bookReviewCount.
     */
    @GET("/review/single")
    fun GetReview(@Query("reviewId") reviewId: String, @Query("bookReviewCount") bookReviewCount: Int, @Query("synckey") synckey: Long, @Query("commentsCount") commentsCount: Int, @Query("commentsDirection") commentsDirection: Int, @Query("likesCount") likesCount: Int, @Query("likesDirection") likesDirection: Int): Observable<RichDataReviewItem>

    /**
     * 点赞足迹
     * 参数：
     * reviewId: 评论Id
     * isUnlike: 是否取消点赞
     */
    @InterceptBy(BlockInterceptor::class)
    @JSONEncoded
    @POST("/review/like")
    fun LikeReview(@InterceptField("reviewId")
    @JSONField("reviewId") reviewId: String, @InterceptField("undo")
    @JSONField("isUnlike") isUnlike: Int): Observable<BooleanResult>

    /**
     * 加载更多评论
     * 参数：
     * reviewId: 评论Id
     * synckey：同步Key
     * commentsMaxIdx: 评论的最大索引
     * commentsCount: 评论数量
     * commentsDirection：评论方向
     */
    @GET("/review/single")
    fun LoadMoreReviewComments(@Query("reviewId") reviewId: String, @Query("synckey") synckey: Long, @Query("commentsMaxIdx") commentsMaxIdx: Int, @Query("commentsCount") commentsCount: Int, @Query("commentsDirection") commentsDirection: Int): Observable<RichDataReviewItem>

    /**
     * 加载更多点赞
     * reviewId: 评论Id
     * synckey：同步Key
     * likesMaxIdx: 点赞的最大索引
     * likesCount: 点赞数量
     * likesDirection：点赞方向
     */
    @GET("/review/single")
    fun LoadMoreReviewLikes(@Query("reviewId") reviewId: String, @Query("synckey") synckey: Long, @Query("likesMaxIdx") likesMaxIdx: Int, @Query("likesCount") likesCount: Int, @Query("likesDirection") likesDirection: Int): Observable<RichDataReviewItem>

    /**
     * 转发足迹
     * 参数：
     * reviewId: 评论Id
     * repost: 转发
     */
    @InterceptBy(BlockInterceptor::class)
    @JSONEncoded
    @POST("/review/repost")
    fun Repost(@InterceptField("reviewId")
    @JSONField("reviewId") reviewId: String, @JSONField("repost") repost: Int): Observable<BooleanResult>

    /**
     * 打赏
     * 参数：
     * reviewId: 评论Id
     * content：打赏内容
     * isReward: 是否打赏
     */
    @InterceptBy(BlockInterceptor::class)
    @JSONEncoded
    @POST("/review/comment")
    fun RewardComment(@InterceptField("reviewId")
    @JSONField("reviewId") reviewId: String, @JSONField("content") content: String, @JSONField("isReward") isReward: Int): Observable<Comment>

    /**
     * 相关评论
     * 参数：
     * reviewId：评论Id
     * count： 最大数量
     */
    @GET("/review/relatedReviews")
    fun relatedReviews(@Query("reviewId") reviewId: String, @Query("count") maxCount: Int): Observable<ReviewItemsResult>
}
