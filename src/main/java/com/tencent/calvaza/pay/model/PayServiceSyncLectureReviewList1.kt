/*
 * Holds the book id and user vid that the inner lecture-list saver reads.
 */
package com.tencent.calvaza.pay.model

internal class PayServiceSyncLectureReviewList1(val bookId: String, val userVid: String)
