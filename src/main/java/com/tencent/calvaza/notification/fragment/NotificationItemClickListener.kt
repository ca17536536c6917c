/*
 * Routes a tap on a notification row to a destination screen. The LOAD_READ_DATA placeholder row
 * expands the read items instead of navigating. A null item is logged and ignored, and so is a
 * type that does not decode. Otherwise the NotificationType decoded from the item's integer type
 * picks one of the fragment's navigation methods: review detail, booklist detail, reading list,
 * book, lecture or app market.
 */
package com.tencent.calvaza.notification.fragment

import android.util.Log
import android.view.View
import android.widget.AdapterView
import com.tencent.calvaza.model.domain.Notification
import com.tencent.calvaza.model.domain.NotificationList.NotificationType.*
import com.tencent.calvaza.model.domain.NotificationUIList.NotificationItem
import com.tencent.calvaza.notification.view.NotificationAdapter
import com.tencent.calvaza.util.WRLog

internal class NotificationItemClickListener constructor(private val fragment: NotificationFragment) : AdapterView.OnItemClickListener {
    override fun onItemClick(
            parent: AdapterView<*>?,
            view: View?,
            pos: Int,
            id: Long)
    {
        var rvid = ""
        var bookId = ""
        val notificationItem: NotificationItem? = fragment.mNotificationAdapter.getItem(pos)
        // This is an identity check against the adapter's shared placeholder constant, so tapping
        // that row expands the read data and returns.
        if (notificationItem === NotificationAdapter.LOAD_READ_DATA) {
            fragment.mNotificationAdapter.expandReadData(true)
            return
        }
        if (null == notificationItem) {
            WRLog.log(Log.INFO, NotificationFragment.TAG, "onItemClick null" + pos)
            return
        }
        // A null type from fromInteger ends the tap without navigation.
        val type = fromInteger(notificationItem.type)
        if (type == null) {
            return
        }

        when (type) {
            // These types pass the item's comment id to the review detail; REPOST, the
            // AT_IN_REVIEW group and the article types pass an empty string instead.
            PRAISE, COMMENT_LIKE, AT, H5_REVIEW, COMMENT, LISTENING_LIKE -> {
                rvid = notificationItem!!.reviewId
                fragment.gotoReviewDetail(rvid, notificationItem.notifId, notificationItem.commentId)
            }

            REPOST, AT_IN_REVIEW, REFERENCE_REVIEW -> {
                rvid = notificationItem!!.reviewId
                fragment.gotoReviewDetail(rvid, notificationItem.notifId, "")
            }

            // For booklist types, likes and comments forward the comment id, while repost and
            // collect pass an empty one.
            INVENTORY_PRAISE, BOOKLIST_COMMENT_LIKE -> {
                bookId = notificationItem.booklistId
                fragment.gotoBookInventoryDetail(bookId, notificationItem.commentId)
            }

            INVENTORY_REPOST, INVENTORY_COLLECT -> {
                bookId = notificationItem.booklistId
                fragment.gotoBookInventoryDetail(bookId, "")
            }

            INVENTORY_COMMENT -> {
                bookId = notificationItem.booklistId
                fragment.gotoBookInventoryDetail(bookId, notificationItem.commentId)
            }

            // System notifications have no destination, so tapping one does nothing.
            SYSTEM -> {
            }

            UNDEFINED -> {
                fragment.gotoAppMarket()
            }

            ARTICLE_SET_REVIEW, ARTICLE_SET_COMMENT, REWARD_ARTICLE -> {
                rvid = notificationItem!!.reviewId
                fragment.gotoReviewDetail(rvid, notificationItem.notifId, "")
            }

            RECOMMEND_LIKE -> {
                // RECOMMEND_LIKE casts the item to Notification for the reading list.
                fragment.gotoReadingListFragment(notificationItem as Notification)
            }

            UNLOCK_BOOK -> fragment.gotoReadBook(notificationItem.book)
            // The lecture opens only when the item has a book; otherwise the tap is ignored.
            UNLOCK_LECTURE -> if (notificationItem.book != null) {
                fragment.gotoBookLecture(notificationItem.book!!.bookId, notificationItem.reviewId)
            }
            else -> {
            }
        }
    }
}
