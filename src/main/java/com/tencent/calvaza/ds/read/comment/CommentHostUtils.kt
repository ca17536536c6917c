/*
 * Decides whether a comment host counts as local: published review and book-list ids are tested
 * for a fixed id prefix, while both draft types reach the else branch and always count as local.
 */
package com.tencent.calvaza.ds.read.comment

object CommentHostUtils {
  private const val LOCAL_BOOK_LIST_ID_PREFIX = "BookInventory"
  private const val LOCAL_REVIEW_ID_PREFIX = "Review"

  private fun isOfflineBookList(bookListId: String): Boolean {
    return bookListId.startsWith(LOCAL_BOOK_LIST_ID_PREFIX)
  }

  private fun isOfflineReview(reviewId: String): Boolean {
    return reviewId.startsWith(LOCAL_REVIEW_ID_PREFIX)
  }

  fun isHostLocal(type: CommentType, hostId: String): Boolean {
    return when (type) {
      CommentType.Review -> isOfflineReview(hostId)
      CommentType.BookList -> isOfflineBookList(hostId)
      else -> type.isDraft
    }
  }
}
