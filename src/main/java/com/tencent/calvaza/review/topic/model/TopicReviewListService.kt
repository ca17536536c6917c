/*
 * Loads topic reviews from the server and from the local database. Each public load path first
 * reads the topic's stored synckey, then makes one network call and passes the response to
 * ReviewListService.saveReviewList. The result is shared under a key made of the topic and a type
 * digit. The network methods are forwarded to the delegate through Kotlin interface delegation,
 * and the private wrappers fix the count at 20 and listMode at 1. getTopicFromDB builds its list
 * only from local tables.
 */
package com.tencent.calvaza.review.topic.model

import com.tencent.calvaza.feature.FeatureReviewOptimization
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewListService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.domain.ReviewListResult

import com.google.common.base.Supplier

import moai.feature.Features
import moai.rx.TransformerShareTo

import rx.Observable

import java.util.concurrent.TimeUnit

class TopicReviewListService(private val delegate: BaseTopicReviewListService) : CalvaZaKotlinService(), BaseTopicReviewListService by delegate {

    /**
     * Wraps the topic in '#' to match the tag text, then runs the ascending createTime query. The
     * smallest createTime divided by 1000 becomes the index, for example 5000 gives 5. It returns
     * 0 when no review matches or the cursor is null.
     */
    private fun getTopicReviewListMaxIdx(topic: String): Int {
        var maxIdx = 0
        val topicText = "#$topic#"
        readableDatabase.rawQuery(sqlQueryTopicReviewListMaxIdx, arrayOf(topicText))?.use {
            if (it.moveToNext()) {
                maxIdx = (it.getLong(0) / 1000).toInt()
            }
        }
        return maxIdx
    }

    private fun loadMoreTopicReview(synckey: Long, topic: String, maxIdx: Long): Observable<TopicReviewList> {
        return this.LoadMoreTopicReview(synckey, topic, maxIdx, 20, 1)
    }

    /**
     * Only this path copies the requested topic onto the response.
     * TopicReviewList.handleSaveListInfo writes list info only when topic is non-blank.
     */
    private fun loadTopicReview(synckey: Long, topic: String): Observable<TopicReviewList> {
        return this.LoadTopicReview(synckey, topic, 20, 1).map {
            it.apply {
                this.topic = topic
            }
        }
    }

    private fun syncTopicReview(synckey: Long, topic: String, maxIdx: Long): Observable<TopicReviewList> {
        return this.SyncTopicReview(synckey, topic, maxIdx, 1)
    }

    fun getTopicFromDB(topic: String): Observable<List<ReviewWithExtra>> {
        val topicWhere = "#$topic#"
        // fromCallable runs the query on each subscription, not when getTopicFromDB is called.
        return Observable.fromCallable {
            val startTime = System.currentTimeMillis()
            val cursor = readableDatabase.rawQuery(sqlQueryReviewsByTopic, arrayOf(topicWhere))
            val reviewWithExtras = mutableListOf<ReviewWithExtra>()
            cursor?.use {
                if (it.moveToFirst()) {
                    do {
                        val review = ReviewWithExtra()
                        review.convertFrom(cursor)
                        review.prepareTopic()
                        val book = review.book
                        // A review whose joined book has a null or empty bookId keeps no book at
                        // all.
                        if (book != null && book.bookId.isNullOrEmpty()) {
                            // bad book object
                            review.book = null
                        }
                        reviewWithExtras.add(review)
                    } while (it.moveToNext())
                }
            }
            // The related data is filled and the list extras are prepared only after every row is
            // read, so they see the whole list. An empty cursor still passes an empty list through
            // these steps.
            val reviewListService = WRKotlinService.of(ReviewListService::class.java)
            reviewListService.fillingRelatedData(reviewWithExtras)
            ReviewWithExtra.prepareListExtra(reviewWithExtras)
            Features.of(FeatureReviewOptimization::class.java).logTime(reviewWithExtras, System.currentTimeMillis() - startTime)
            reviewWithExtras
        }
    }

    fun loadTopicReviewList(topic: String): Observable<ReviewListResult> {
        return loadTopicReviewList(topic, 1) { synckey -> this.loadTopicReview(synckey, topic) }
    }

    /**
     * defer reads the supplier only at subscription time, which is after the 200 ms delay. Any
     * error ends the stream empty instead of failing.
     */
    fun suggestTopic(topic: Supplier<String>): Observable<TopicList> {
        return Observable.defer { this.SuggestTopic(topic.get()) }
                .delaySubscription(200, TimeUnit.MILLISECONDS)
                .onErrorResumeNext(Observable.empty())
                .compose(TransformerShareTo<TopicList>("topic"))
    }

    fun syncTopicReviewList(topic: String): Observable<ReviewListResult> {
        // The type digit keeps the share key distinct. For topic "a", sync shares under "a2",
        // load-more under "a0" and the first load under "a1".
        return loadTopicReviewList(topic, 2) { synckey ->
            syncTopicReview(synckey, topic, getTopicReviewListMaxIdx(topic).toLong())
        }
    }

    fun topicReviewListLoadMore(topic: String): Observable<ReviewListResult> {
        // The index is read from the database each time the call is built, so it reflects the
        // reviews stored so far.
        return loadTopicReviewList(topic, 0) { synckey ->
            loadMoreTopicReview(synckey, topic, getTopicReviewListMaxIdx(topic).toLong())
        }
    }

    private fun loadTopicReviewList(topic: String, type: Int, loadCall: (synckey: Long) -> Observable<TopicReviewList>): Observable<ReviewListResult> {
        val topicService = WRKotlinService.of(ListInfoService::class.java)
        val topicReviewListId = TopicReviewList.generateListInfoId(topic)
        // The synckey for this topic's list info feeds loadCall through flatMap. Each response is
        // saved, and the saveReviewList result is emitted.
        return topicService.getSynckeyNotNegative(topicReviewListId)
                .flatMap(loadCall).map { topicRemoteList ->
                    val reviewService = WRKotlinService.of(ReviewListService::class.java)
                    reviewService.saveReviewList(topicRemoteList)
                }.compose(TransformerShareTo(topic + type))
    }


    // SQL Query
    companion object {

        /**
         * The LEFT JOIN on Book keeps reviews with no book, matching only when Review.book is not
         * 0. The INNER JOIN on Author drops reviews whose author row is absent. Results come
         * newest first.
         */
        private val sqlQueryReviewsByTopic: String = StringBuilder()
                .append("SELECT ")
                .append(Review.getQueryFields()).append(", ")
                .append(User.getQueryFields(User.QueryAlias.Author)).append(", ")
                .append(Book.getQueryFields("id", "bookId", "title", "format", "author", "cover",
                        "soldout", "star", "bookStatus"))
                .append(" FROM ")
                .append("Review")
                .append(" JOIN ReviewTag ON ReviewTag.docid = ")
                .append("Review.id")
                .append(" LEFT JOIN ")
                .append("Book")
                .append(" ON ")
                .append("Review.book")
                .append(" = ")
                .append("Book.id")
                .append(" AND ")
                .append("Review.book")
                .append(" != 0 ")
                .append(" INNER JOIN ").append("User")
                .append(" AS Author ON ")
                .append("Review.author")
                .append(" = Author_")
                .append("id")
                .append(" WHERE Review.offline < 3")
                .append(" AND ReviewTag.content MATCH ?")
                .append(" AND ")
                .append("Review.type")
                .append("<").append(28)
                .append(" ORDER BY ")
                .append("Review.createTime")
                .append(" DESC")
                .toString()

        /**
         * Ascending order with LIMIT 1 selects the oldest matching review's createTime.
         */
        private const val sqlQueryTopicReviewListMaxIdx: String = "SELECT Review.createTime FROM Review " +
                "JOIN ReviewTag ON ReviewTag.docid = Review.id " +
                "WHERE Review.offline < 3 AND ReviewTag.content MATCH ? ORDER BY Review.createTime LIMIT 1"

    }
}
