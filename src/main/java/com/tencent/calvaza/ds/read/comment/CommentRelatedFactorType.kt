package com.tencent.calvaza.ds.read.comment

/**
 * What a related factor (counts, flags) belongs to: a review or a book list itself, or a comment
 * under one of them. Stored by name in the database.
 */
enum class CommentRelatedFactorType {
  Review,
  BookList,
  ReviewComment,
  BookListComment
}
