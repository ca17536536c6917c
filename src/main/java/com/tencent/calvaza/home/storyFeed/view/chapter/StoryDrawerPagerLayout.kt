/*
 * Gives drawer pages their own lifecycle so that subclass LiveData observers run only while the
 * page is current. setCurrent drives it. Becoming current moves the registry to STARTED and then
 * RESUMED before calling onResume. Leaving calls onPause before moving to PAUSED and then STOPPED.
 * performDestroy moves it to DESTROYED. The Callback lets a page ask its host for navigation,
 * swipe control and hiding.
 */
package com.tencent.calvaza.home.storyFeed.view.chapter

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.tencent.calvaza.home.storyFeed.model.StoryDetailViewModel
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.noteservice.domain.RangeNote
import com.tencent.calvaza.ui._QMUIConstraintLayout

open class StoryDrawerPagerLayout(context: Context, val vm: StoryDetailViewModel) : _QMUIConstraintLayout(context), LifecycleOwner {

    /**
     * Starts at INITIALIZED, so observers stay inactive until the first performResume.
     */
    private var mViewLifecycleRegistry = LifecycleRegistry(this)
    var callback: Callback? = null
    private var isCurrent = false

    fun performDestroy() {
        mViewLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

    open fun onPause() {
    }

    /**
     * The subclass hook runs while observers are still active, before the lifecycle moves down.
     */
    fun performPause() {
        onPause()
        mViewLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        mViewLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)

    }

    fun performResume(isSwitch: Boolean) {
        mViewLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        mViewLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        // The hook runs after RESUMED, so work it starts sees active observers.
        onResume(isSwitch)
    }

    fun setCurrent(current: Boolean, isSwitch: Boolean) {
        // Repeated calls with an unchanged value do nothing, so each change to current gives
        // exactly one resume and each change away gives one pause.
        if (isCurrent != current) {
            isCurrent = current
            if (isCurrent) {
                performResume(isSwitch)
            } else {
                performPause()
            }
        }
    }

    open fun onResume(isSwitch: Boolean) {
    }

    interface Callback {
        val reviewId: String
        fun toggleViewPagerSwipe(canSwipe: Boolean)
        fun goReviewDetail(review: Review)
        fun onNoteItemClick(note: RangeNote, showReviewPopup: Boolean)
        fun onChapterItemClick(chapter: Any)
        fun hide()
    }

    override val lifecycle: Lifecycle
        get() = mViewLifecycleRegistry
}
