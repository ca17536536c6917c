/*
 * Opens the lecture or text-to-speech player for a book. handleHasAccount calls
 * BookLectureFragment.handleSchemeJump and branches on tab alone, while intentWhenNoAccount picks
 * a TTS or lecture Intent from tab and tts, so the two hooks test different conditions.
 */
package com.tencent.calvaza.scheme

import android.content.Context
import android.content.Intent

import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.fragment.base.TransitionType
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.lecture.fragment.BookLectureFragment
import com.tencent.calvaza.lecture.fragment.BookLectureFrom

class PlayerScheme(context: Context,
                   fragment: CalvaZaFragment?,
                   type: TransitionType,
                   private val userVid: String,
                   private val bookId: String,
                   private val reviewId: String,
                   private val reviewType: Int,
                   private val tab: Int,
                   private val isPlay: Boolean,
                   private val isFromGlobalButton: Boolean,
                   val received: Int,
                   var tts: Int,
                   promoteId: String
) : Scheme(context, fragment, type) {
    init {
        mPromoteId = promoteId
    }


    override fun handleHasAccount() {
        val isManual = reviewType == 16
        // With tab 0, the user vid and review id are sent as empty strings and received as 0, so
        // only the book and the flags identify the target.
        if (tab == 0) {
            BookLectureFragment.handleSchemeJump(mContext, mBaseFragment, "", bookId, "",
                    isManual, isPlay, isFromGlobalButton, mPromoteId, 0, tts)
        } else {
            BookLectureFragment.handleSchemeJump(mContext, mBaseFragment, userVid, bookId, reviewId,
                    isManual, isPlay, isFromGlobalButton, mPromoteId, received, tts)
        }
    }

    override fun intentWhenNoAccount(): Intent {

        // First match wins: with both isFromGlobalButton and isPlay true, from is GlobalButton.
        val from = when {
            isFromGlobalButton -> BookLectureFrom.GlobalButton
            isPlay -> BookLectureFrom.SchemePlay
            else -> BookLectureFrom.Scheme
        }

        // Tab 2 with tts 1 still takes the TTS Intent; only a non-zero tab with tts other than 1
        // builds the lecture Intent with reviewId.
        return if ((tab == 0 || tts == 1)) {
            CalvaZaFragmentActivity.createIntentForTTS(mContext,bookId, -1, 0, 0, -1, from);
        } else {
            return CalvaZaFragmentActivity.createIntentForLecture(mContext, bookId, reviewId, from)
        }
    }


}
