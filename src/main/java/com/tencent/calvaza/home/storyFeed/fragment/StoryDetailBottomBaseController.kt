/*
 * A controller owns a RecyclerView and acts as its own LifecycleOwner, driving a LifecycleRegistry
 * by hand. Construction moves the lifecycle to CREATED. setCurrent(true) moves it through START
 * and RESUME and then calls onResume, and setCurrent(false) calls onPause before PAUSE and STOP.
 * performDestroy sends ON_DESTROY. The Callback lets the host handle clicks on users, comments,
 * quoted content and reviews.
 */
package com.tencent.calvaza.home.storyFeed.fragment

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.RefContent
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.ui.base.MatchParentLinearLayoutManager
import com.tencent.calvaza.ui.base.WRRecyclerView
import com.tencent.calvaza.viewModel.ReviewDetailViewModel

abstract class StoryDetailBottomBaseController(fragment: CalvaZaFragment, val viewModel: ReviewDetailViewModel, val shortVideoMode: Boolean): LifecycleOwner {
    /**
     * The registry reports this controller as the owner, so observers bound to it follow
     * setCurrent rather than the fragment.
     */
    private val mViewLifecycleRegistry = LifecycleRegistry(this)
    var recyclerView: RecyclerView

    /**
     * Returns the same RecyclerView that is built in init.
     */
    val view: View
        get() = recyclerView

    /**
     * onCommentLikeClick and toggleRecyclerViewTouch have empty default bodies, so implementers
     * need only the other four methods.
     */
    interface Callback {
        /**
         * 点击引用内容，进入原文
         */
        fun onRefContentClick(refContent: RefContent)

        /**
         * 点击用户
         */
        fun onUserClick(user: User)

        /**
         *点击评论进入回复
         */
        fun onCommentClick(view: View, comment: Comment)

        /**
         * 点击评论点赞
         */
        fun onCommentLikeClick(commentId: String, isLike: Boolean) {
        }

        /**
         * 进入书评详情
         */
        fun goToReviewDetail(review: Review, scrollToComment: String?)

        fun toggleRecyclerViewTouch(recyclerView: View) {
        }
    }

    /**
     * Starts false, so the first setCurrent(true) resumes and a first setCurrent(false) does
     * nothing.
     */
    private var isCurrent = false
    open var callback: Callback? = null

    val mLayoutManager = MatchParentLinearLayoutManager(fragment.context)


    init {
        recyclerView = WRRecyclerView(fragment.context)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Image loading is blocked while dragging or settling and unblocked when the list
                // comes to rest.
                WRImgLoader.blockImgLoader(recyclerView.context, newState != RecyclerView.SCROLL_STATE_IDLE)
            }
        })
        mViewLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    open fun performDestroy() {
        // onPause is not called here; if the controller is still current, the registry itself
        // steps observers down from RESUMED to DESTROYED.
        mViewLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

    fun performPause() {
        // The hook runs while the lifecycle is still RESUMED.
        onPause()
        mViewLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        mViewLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    fun performResume(isSwitch: Boolean) {
        mViewLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        mViewLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        // The hook runs only after the lifecycle has reached RESUMED.
        onResume(isSwitch)
    }

    fun setCurrent(current: Boolean, isSwitch: Boolean) {
        // Repeated calls with the same value do nothing; isSwitch is used only when resuming.
        if (isCurrent != current) {
            isCurrent = current
            if (current) {
                performResume(isSwitch)
            } else {
                performPause()
            }
        }
    }

    open fun onResume(isSwitch: Boolean) {

    }

    open fun onPause() {

    }

    override val lifecycle: Lifecycle
        get() = mViewLifecycleRegistry
}
