/*
 * Maps each kind of discover feed item to a fixed integer code and answers which capabilities a
 * raw code implies. When the class loads, the companion indexes every constant in a SparseArray so
 * that from() can turn codes back into constants. The predicate helpers compare the raw code
 * against fixed groups: listen items, items needing reading sync, items carrying a book, a review,
 * or like data.
 */
package com.tencent.calvaza.home.discover.model

import android.util.SparseArray

enum class DiscoverType private constructor(private val type: Int) {
    BOOK_RECOMMEND(0),
    LECTURE_RECOMMEND(1),
    BOOK_INVENTORY_RECOMMEND(2),
    READ(3),
    LISTEN(4),
    BOOK_RATING(5),
    HTML(6);

    fun type(): Int {
        return type
    }

    companion object {

        private val allDiscoverTypes = SparseArray<DiscoverType>()
        val MAX_TYPE: Int

        init {

            var max = 0
            val values = values()
            for (eachType in values) {
                allDiscoverTypes.put(eachType.type, eachType)
                max = Math.max(eachType.type, max)
            }
            MAX_TYPE = max
        }

        /**
         * Unknown codes fall back to READ, so from(9) returns READ rather than failing.
         */
        fun from(type: Int): DiscoverType {
            return allDiscoverTypes.get(type, DiscoverType.READ)
        }

        fun isListenItem(type: Int): Boolean {
            return type == LECTURE_RECOMMEND.type() || type == LISTEN.type()
        }

        fun needSyncReadingItem(type: Int): Boolean {
            return type == BOOK_RECOMMEND.type() || type == BOOK_RATING.type()
        }

        fun shouldContainBook(type: Int): Boolean {
            return type == BOOK_RECOMMEND.type() ||
                    type == LECTURE_RECOMMEND.type() ||
                    type == READ.type() ||
                    type == LISTEN.type() ||
                    type == BOOK_RATING.type()
        }

        /**
         * Like data covers every review type plus BOOK_RECOMMEND and LECTURE_RECOMMEND, so only
         * BOOK_INVENTORY_RECOMMEND (2) and HTML (6) answer false.
         */
        fun shouldContainLikeData(type: Int): Boolean {
            return DiscoverType.shouldContainReview(type) ||
                    type == BOOK_RECOMMEND.type() ||
                    type == LECTURE_RECOMMEND.type()
        }

        fun shouldContainReview(type: Int): Boolean {
            return type == READ.type() ||
                    type == LISTEN.type() ||
                    type == BOOK_RATING.type()
        }
    }
}
