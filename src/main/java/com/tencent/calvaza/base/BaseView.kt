package com.tencent.calvaza.base

/**
 * The view side of a screen's contract (BookLectureContract.View, SearchContract.View): it is
 * given the listener that takes its clicks, typed by the contract (its ViewOnClickListener); the
 * presenter passes itself (BaseLecturePresenter: lectureView.setListener(this)).
 */
interface BaseView<T> {
    fun setListener(listener: T)
}
