/*
 * Declares a contract that adds a nullable book, a root view group and a replaceable Resources
 * object to the two contracts it extends.
 */
package com.tencent.calvaza.lecture.action

import android.content.res.Resources
import android.view.ViewGroup
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.fragment.base.FragmentActivityProvider
import com.tencent.calvaza.fragment.base.ObservableBindAction

interface BookLectureGiftAction : FragmentActivityProvider, ObservableBindAction {

    /**
     * Nullable, so code reading it must handle a missing book.
     */
    val book: Book?

    val rootView: ViewGroup

    var resourcesFetcher: Resources

    companion object {
        private val TAG = BookLectureGiftAction::class.java.simpleName
    }
}
