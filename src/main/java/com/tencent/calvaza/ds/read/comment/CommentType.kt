/*
 * Lists the four comment-area types and maps each one to its draft form, its comment factor type
 * and its host factor type. Every mapping pairs a published type with its draft, so Review and
 * ReviewDraft always give the same result.
 */
package com.tencent.calvaza.ds.read.comment

/**
 * 评论的评论区类型
 */
enum class CommentType {
  Review,
  BookList,
  ReviewDraft,
  BookListDraft;

  val isDraft: Boolean
    get() = this == ReviewDraft || this == BookListDraft
}

/**
 * A draft type maps to itself, so BookList and BookListDraft both give BookListDraft and calling
 * this twice changes nothing.
 */
fun draftType(type: CommentType): CommentType = when (type) {
  CommentType.Review, CommentType.ReviewDraft -> CommentType.ReviewDraft
  CommentType.BookList, CommentType.BookListDraft -> CommentType.BookListDraft
}

fun getCommentFactorType(type: CommentType): CommentRelatedFactorType = when (type) {
  CommentType.Review, CommentType.ReviewDraft -> CommentRelatedFactorType.ReviewComment
  CommentType.BookList, CommentType.BookListDraft -> CommentRelatedFactorType.BookListComment
}

fun getHostFactorType(type: CommentType): CommentRelatedFactorType = when (type) {
  CommentType.Review, CommentType.ReviewDraft -> CommentRelatedFactorType.Review
  CommentType.BookList, CommentType.BookListDraft -> CommentRelatedFactorType.BookList
}
