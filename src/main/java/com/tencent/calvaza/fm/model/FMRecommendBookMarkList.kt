/*
 * Holds the recommended bookmarks in bookpicks, starting as an empty list.
 */
package com.tencent.calvaza.fm.model

class FMRecommendBookMarkList {
    var bookpicks: List<FMBookMark> = mutableListOf()
}
