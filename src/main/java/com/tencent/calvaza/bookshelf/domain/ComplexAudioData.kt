/*
 * Wraps either a user's lectures or a book's chapters, with type choosing the side. Equality, the
 * counts and toString read only the side that type selects, and the counts fall back to 0 when
 * that side is null.
 */
package com.tencent.calvaza.bookshelf.domain

import com.tencent.calvaza.bookshelf.model.UserLectures

open class ComplexAudioData {
    var type: Type
    var bookChapters:BookChapters? = null
    var userLectures:UserLectures? = null

    enum class Type {
        LECTURE,
        TTS
    }

    /**
     * Nothing checks type against the constructor used, so a LECTURE instance built here has null
     * userLectures and both counts give 0.
     */
    constructor(type: Type, bookChapters: BookChapters?) {
        this.type = type
        this.bookChapters = bookChapters
    }

    constructor(type: Type, userLectures: UserLectures?) {
        this.type = type
        this.userLectures = userLectures
    }

    override fun equals(other: Any?): Boolean {
        if (other == null || other !is ComplexAudioData) {
            return false
        }
        return if (type == Type.TTS) {
            bookChapters == other.bookChapters
        } else {
            userLectures == other.userLectures
        }
    }

    fun getCount(): Int {
        return if (type == Type.LECTURE) {
            userLectures?.reviews?.size ?: 0
        } else {
            bookChapters?.chapters?.size ?: 0
        }
    }

    /**
     * For LECTURE this reports userLectures.totalCount rather than the reviews size used by
     * getCount; for TTS both give the chapter count.
     */
    fun getTotalCount(): Int {
        return if (type == Type.LECTURE) {
            userLectures?.totalCount ?: 0
        } else {
            bookChapters?.chapters?.size ?: 0
        }
    }

    override fun toString(): String {
        return if (type == Type.TTS) {
            bookChapters?.book?.bookId ?: ""
        } else {
            userLectures?.user?.userVid ?: ""
        }
    }
}
