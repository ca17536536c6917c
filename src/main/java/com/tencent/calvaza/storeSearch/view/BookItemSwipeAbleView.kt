/*
 * Turns a search-suggestion book row into a row the user can swipe sideways. Swipe behaviour comes
 * from the SwipeAbleItemAction defaults, and the overrides below pick those defaults explicitly
 * with super<SwipeAbleItemAction>. The property overrides are the state those defaults read and
 * write, such as the animation flags and the move flag. initSwipAble runs once in init. resetSwipe
 * runs on every render.
 */
package com.tencent.calvaza.storeSearch.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.tencent.calvaza.model.customize.SuggestBook
import com.tencent.calvaza.store.view.SwipeAbleItemAction
import com.tencent.calvaza.home.discover.view.MotionEventInfo

class BookItemSwipeAbleView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
        BookStoreSearchSuggestBookItemView(context, attributeSet), SwipeAbleItemAction {

    override var view: ViewGroup = this
    override lateinit var slideViewGroup: ViewGroup
    override lateinit var actionView: TextView
    /**
     * The superclass constructor runs before this initializer, so this captures the superclass's
     * mBookItemGroup as it is at construction.
     */
    override var bookItemGroup: ViewGroup = mBookItemGroup
    override var isInRightReachAnimate: Boolean = false
    override var isInLeftReachAnimate: Boolean = false
    override var isInResetAnimate: Boolean = false
    override var isInMove: Boolean = false
    override lateinit var motionEventInfo: MotionEventInfo
    /**
     * The system touch slop in pixels, scaled for screen density.
     */
    override val swipeSlop: Int = ViewConfiguration.get(context).scaledTouchSlop
    override var enableScaleAbleAnimate: Boolean = false
    override var isInLeftReach: Boolean = false
    override val deleteThorValue: Float = 0.5f
    override var isEnableSwipeDelete: Boolean = true
    override var mListener: SwipeAbleItemAction.Listener? = null

    /**
     * Property initializers and init blocks run in declaration order, so the values declared above
     * are set before initSwipAble reads them. The lateinit fields throw if they are read before
     * something assigns them.
     */
    init {
        initSwipAble()
    }

    override fun render(item: SuggestBook, needExtraPaddingBottom: Boolean) {
        // Resetting before rebinding stops a reused row from showing the swipe offset left over
        // from its previous book.
        resetSwipe()
        super.render(item, needExtraPaddingBottom)
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        return super<SwipeAbleItemAction>.onTouch(view, event)
    }

    override fun handleActionMove() {
        super<SwipeAbleItemAction>.handleActionMove()
    }

    override fun handleActionUp() {
        super<SwipeAbleItemAction>.handleActionUp()

    }

    override fun initSwipAble() {
        super<SwipeAbleItemAction>.initSwipAble()
    }

    override fun insertBefore(viewGroup: FrameLayout) {
        // The row's own insertBefore runs first, then the swipe version, both on the same
        // container.
        super<BookStoreSearchSuggestBookItemView>.insertBefore(viewGroup)
        super<SwipeAbleItemAction>.insertBefore(viewGroup)

    }

    override fun shouldInterceptEventWhenCondReached(event: MotionEvent): Boolean = super<SwipeAbleItemAction>.shouldInterceptEventWhenCondReached(event)

    override fun resetWithAnimate() {
        super<SwipeAbleItemAction>.resetWithAnimate()
    }

    override fun resetSwipe() {
        super<SwipeAbleItemAction>.resetSwipe()
    }
}
