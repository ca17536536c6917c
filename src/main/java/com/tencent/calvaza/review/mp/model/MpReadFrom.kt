/*
 * Lists the places a reading session can start from, each with a fixed string tag and a mutable
 * fromReviewId that every user of that constant shares.
 */
package com.tencent.calvaza.review.mp.model

enum class MpReadFrom(val from: String, var fromReviewId: String = ""){
    Discover("discover"),
    Shelf("shelf"),
    Recommend("recommend"),
    Timeline("timeline"),
    RelatedMp("related"),
    Store_Guess_You_Like("store_guess_you_like"),
    Store_Hot_Recommend("store_hot_recommend"),
    Store_Category("store_category"),
    Store_Search("store_search"),
    Read_History("read_history")
}
