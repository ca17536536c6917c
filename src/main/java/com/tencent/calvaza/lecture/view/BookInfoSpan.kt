/*
 * A clickable text span: when tapped, it asks the lecture view's listener to switch the book info
 * text, passing whether the span belongs to the TTS mode.
 */
package com.tencent.calvaza.lecture.view

import android.view.View

import com.qmuiteam.qmui.h.f_2

internal class BookInfoSpan(
        private val bookLectureView: BookLectureView,
        private val isTTS: Boolean,
        private val normalTextColor: Int,
        private val pressedTextColor: Int,
        private val normalTextBg: Int,
        private val pressedTextBg: Int,
        start: Int, end: Int, flags: Int, type : Int) : f_2(start, end, flags, type) {
    override fun onSpanClick(view: View?) {
        bookLectureView.listener.onClickBookInfoSwitchText(isTTS)
    }
}
