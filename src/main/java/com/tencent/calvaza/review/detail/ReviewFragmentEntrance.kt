/*
 * Chooses and builds the detail fragment for a review, either from data already in hand or from a
 * review id that came from a scheme. getReviewRichDetailFragment maps the review type to a
 * fragment class, and first looks up the real type through SingleReviewService when the type is 0.
 * The shorter scheme overloads fill in a null comment target and no delete toast, then call the
 * four-argument overload. That overload builds the fragment directly when the review is stored
 * locally, and otherwise wraps the work in a SchemeFragment that waits on a lookup or sync.
 * isPlainText is a separate helper that checks HTML with jsoup.
 */
package com.tencent.calvaza.review.detail

import com.tencent.calvaza.book.reading.fragment.ReadingReviewDetailFragment
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailMpFragment
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.detail.fragment.ReviewDetailConstructorData
import com.tencent.calvaza.review.detail.fragment.ReviewDetailFragment
import com.tencent.calvaza.review.detail.fragment.SchemeFragment
import com.tencent.calvaza.review.mp.fragment.MPReviewDetailConstructorData
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import java.util.Stack
import kotlin.jvm.JvmStatic
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import rx.Observable
import rx.functions.Action2

class ReviewFragmentEntrance {

    companion object {

        @JvmStatic
        fun getReviewRichDetailFragment(constructorData: ReviewDetailConstructorData): CalvaZaFragment {
            // Types 16 and 18 go to the MP story fragment, 3 goes to the reading fragment, and
            // every other type, including a resolved 0, goes to ReviewDetailFragment.
            return when (constructorData.reviewType) {
                16,
                18 -> {
                    val mpConstructorData = MPReviewDetailConstructorData.generate(constructorData)
                    StoryDetailMpFragment(mpConstructorData)
                }
                3 -> {
                    ReadingReviewDetailFragment(constructorData)
                }
                0 -> {
                    // 类型未知时从本地查询真实类型
                    constructorData.reviewType = WRKotlinService.of<SingleReviewService>().getReviewType(constructorData.reviewId)
                    ReviewDetailFragment(constructorData)
                }
                else -> {
                    ReviewDetailFragment(constructorData)
                }
            }
        }


        @JvmStatic
        fun getReviewRichDetailFragmentFromScheme(reviewId: String, onReviewLoaded: Action2<CalvaZaFragment, CalvaZaFragment>): CalvaZaFragment {
            return getReviewRichDetailFragmentFromScheme(reviewId, null, onReviewLoaded)
        }

        @JvmStatic
        fun getReviewRichDetailFragmentFromScheme(reviewId: String, scrollToComment: String?,
                                                  onReviewLoaded: Action2<CalvaZaFragment, CalvaZaFragment>): CalvaZaFragment {
            return getReviewRichDetailFragmentFromScheme(reviewId, scrollToComment, false, onReviewLoaded)
        }

        @JvmStatic
        fun getReviewRichDetailFragmentFromScheme(reviewId: String,
                                                  scrollToComment: String?,
                                                  toastDelete: Boolean,
                                                  onReviewLoaded: Action2<CalvaZaFragment, CalvaZaFragment>): CalvaZaFragment {
            val hasReview = WRKotlinService.of<SingleReviewService>().hasReview(reviewId)
            // Type 0 is passed on purpose, so getReviewRichDetailFragment takes its branch that
            // looks up the real type.
            val constructorData = ReviewDetailConstructorData(reviewId, 0)
            // A null scrollToComment is stored as an empty string.
            constructorData.scrollToComment = scrollToComment ?: ""
            constructorData.shouldToastDelete = toastDelete
            return if (hasReview) {
                getReviewRichDetailFragment(constructorData)
            } else {
                // If the review is not stored locally, it is read without related data. A null
                // result triggers a sync by id. Whatever the sync emits is discarded, and the
                // fragment is built once either path emits.
                val waitObservable = Observable
                        .fromCallable {
                            WRKotlinService.of<SingleReviewService>().getReviewWithoutRelated(reviewId)
                        }
                        .flatMap {
                            if (it != null) {
                                Observable.just(true)
                            } else {
                               WRKotlinService.of<SingleReviewService>().syncReviewByReviewId(reviewId)
                            }
                        }
                        .map {
                            getReviewRichDetailFragment(constructorData)
                        }
                // The observable, a callback that forwards both fragments to onReviewLoaded, and a
                // message string are handed to SchemeFragment.
                SchemeFragment(waitObservable, { left, right ->
                    onReviewLoaded.call(left, right)
                }, "想法/评论已被删除")
            }
        }

        /**
         * 是否是纯文本：只包含 div/body/br/span/p 元素及文本节点时视为纯文本，利用栈深度遍历整棵文档树
         */
        fun isPlainText(htmlContent: String?): Boolean {
            // Null or empty input counts as plain text without being parsed.
            if (htmlContent == null || htmlContent.isEmpty()) {
                return true
            }
            //循环遍历每一个父节点的每一个子模块，判断是不是在可以接受的文本dom结构中
            val nodesStack = Stack<Node>()
            val document = Jsoup.parse(htmlContent)
            val body = document.body()
            // Jsoup.parse wraps the input in html/head/body, so the walk starts at body and
            // anything jsoup places in head is not checked.
            nodesStack.push(body)
            while (!nodesStack.empty()) {
                val popNode = nodesStack.pop() ?: break
                // A node that is not an Element, such as a text node, is accepted and not looked
                // into, so only element tags can cause a false result.
                if (popNode is Element) {
                    val element = popNode as Element
                    if (element.tagName().equals("div", ignoreCase = true)
                            || element.tagName().equals("body", ignoreCase = true)
                            || element.tagName().equals("br", ignoreCase = true)
                            || element.tagName().equals("span", ignoreCase = true)
                            || element.tagName().equals("p", ignoreCase = true)) {
                        val nodes = popNode.childNodes()
                        if (nodes == null || nodes.size == 0) {
                            //空节点
                            continue
                        }
                        // Children are pushed last to first so they are popped in document order.
                        // For "<p>a<b>x</b></p>" this visits body, p, the text "a", then b, which
                        // returns false.
                        for (i in nodes.indices.reversed()) {
                            nodesStack.push(nodes[i])
                        }
                    } else {
                        //其余的节点均不允许存在，则直接退出
                        return false
                    }
                }
            }
            // The stack is drained and every element seen was one of the five allowed tags.
            return true
        }
    }
}
