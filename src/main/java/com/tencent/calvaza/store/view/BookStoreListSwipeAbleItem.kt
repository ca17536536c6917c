/*
 * Lets a book-store list row be swiped, layering SwipeAbleItemAction over the ordinary
 * BookStoreListItemView rendering. The class holds the state fields that the interface declares.
 * Its init block points the swipe target at the inherited book group, takes the platform touch
 * slop as the threshold and enables delete, and only then calls initSwipAble. Each render resets
 * the swipe state before the inherited drawing runs.
 */
package com.tencent.calvaza.store.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.tencent.calvaza.home.discover.view.MotionEventInfo
import com.tencent.calvaza.store.model.BookIntegration
import com.tencent.calvaza.ui.imgloader.ImageFetcher

class BookStoreListSwipeAbleItem @JvmOverloads constructor(context: Context, set: AttributeSet? = null) : BookStoreListItemView(context, set), SwipeAbleItemAction {

    var bookIntegration: BookIntegration? = null
    /**
     * Both supertypes declare insertBefore, so Kotlin requires this override; the list-item
     * version runs first, then the swipe one.
     */
    override fun insertBefore(viewGroup: FrameLayout) {
        super<BookStoreListItemView>.insertBefore(viewGroup)
        super<SwipeAbleItemAction>.insertBefore(viewGroup)
    }


    override lateinit var actionView: TextView
    override var isInLeftReach: Boolean = false
    override var isInLeftReachAnimate: Boolean = false
    override var isInMove: Boolean = false
    override var isInResetAnimate: Boolean = false
    override var isInRightReachAnimate: Boolean = false
    override var mListener: SwipeAbleItemAction.Listener? = null
    override lateinit var motionEventInfo: MotionEventInfo
    override lateinit var slideViewGroup: ViewGroup
    override var view: ViewGroup = this
    override var bookItemGroup: ViewGroup

    override fun renderGuessYouLikeBook(bookIntegration: BookIntegration?, imageFetcher: ImageFetcher) {
        this.bookIntegration = bookIntegration
        resetSwipe()
        super.renderGuessYouLikeBook(bookIntegration, imageFetcher)
    }

    override var enableScaleAbleAnimate: Boolean = true
    override val deleteThorValue: Float = 0.5f
    override val swipeSlop: Int
    override var isEnableSwipeDelete: Boolean

    init {
        // These assignments come before initSwipAble, so the interface sees bookItemGroup,
        // swipeSlop and isEnableSwipeDelete already set.
        bookItemGroup = mBookItemGroup
        swipeSlop = ViewConfiguration.get(context).scaledTouchSlop
        isEnableSwipeDelete = true
        initSwipAble()
    }
}
