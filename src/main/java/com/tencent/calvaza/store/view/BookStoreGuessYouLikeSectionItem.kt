/*
 * Shows a horizontal row of up to three recommended books from a BookStoreBanner, using an inner
 * adapter that creates swipeable item views and binds one book to each. render fills the adapter,
 * and taps, listen-button taps and swipe-deletes are mapped back to the child's index and passed
 * to mListener. A delete animates the removed item away and slides the following items up. reAdd
 * then either drops that view or reuses it for the banner book at index mItemCount.
 * mStillInSightItemView is shared by every item's swipe callbacks, so opening one item closes the
 * one left open before.
 */
package com.tencent.calvaza.store.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.qmuiteam.qmui.widget.f_2
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.store.model.BookIntegration
import com.tencent.calvaza.store.model.BookStoreBanner
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.ui.imgloader.ImageFetcher

class BookStoreGuessYouLikeSectionItem(context: Context) : _WRLinearLayout(context) {

    private val mImageFetcher: ImageFetcher = ImageFetcher(context)
    var mAdapter: BookStoreGuessYouLikeAdapter
    var mListener: Listener? = null
    /**
     * Setting a banner caps mItemCount at the current child count (or 3 when there are no
     * children) and at the banner's book count; for example, 2 children and 5 books gives 2.
     */
    var mBookStoreBanner: BookStoreBanner? = null
        set(value) {
            field = value
            value?.let {
                mItemCount = Math.min(if (childCount != 0) childCount else 3, value.bookIntegrations.size)
            }
        }
    /**
     * Number of books shown, which is also the banner index of the next book pulled in after a
     * delete.
     */
    private var mItemCount: Int = 0
    /**
     * The item whose swipe currently leaves it in sight, or null.
     */
    var mStillInSightItemView: View? = null
    /**
     * Pipe-joined ids of the books left after the latest delete.
     */
    private var bookIds: String = ""

    interface Listener {
        fun onItemClick(position: Int)
        /**
         * Has a default empty body, so implementers need not handle deletes.
         */
        fun onDeleteGuessLikeItem(view: View, position: Int, bookIds: String) {

        }

        fun onLectureListenClick(position: Int, lectureUi: AudioPlayUi)
    }

    init {
        orientation = HORIZONTAL
        mAdapter = BookStoreGuessYouLikeAdapter(mImageFetcher, context, this)
    }

    /**
     * Finds the tapped child's index by identity; a view that is not a child produces no callback.
     */
    private fun clickItem(view: View) {
        for (i in 0 until childCount) {
            if (getChildAt(i) != view) {
                continue
            }
            mListener?.onItemClick(i)
            break
        }
    }

    private fun clickListenButton(view: View, lectureUi: AudioPlayUi) {
        for (i in 0 until childCount) {
            if (getChildAt(i) != view) {
                continue
            }
            mListener?.onLectureListenClick(i, lectureUi)
            break
        }
    }

    /**
     * Records the deleted child's index and the book ids of the other items. For example, items
     * with ids a, b and c with b deleted gives "a|c"; a book with a null id adds an empty entry.
     */
    private fun deleteItem(view: View) {
        val ids = mutableListOf<String>()
        var deleteIndex = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (getChildAt(i) == view) {
                deleteIndex = i
            } else if (child is BookStoreListSwipeAbleItem) {
                if (child.bookIntegration != null) {
                    val bookId = child.bookIntegration?.bookExtra?.bookId ?: ""
                    ids.add(bookId)
                }
            }
        }
        bookIds = ids.joinToString("|")
        view.animate()
                .scaleY(0f)
                .setDuration(300)
                .withEndAction {
                    // When the deleted item is last there are no followers to slide, so this scale
                    // end action finishes the delete.
                    if (deleteIndex == childCount - 1) {
                        reAdd(view, false) {
                            mListener?.onDeleteGuessLikeItem(view, deleteIndex, bookIds)
                        }
                    }
                }

        // Each following item moves up by the deleted item's height, closing the gap, and the last
        // one's end action finishes the delete.
        val afterHeight = view.height.toFloat()
        for (i in deleteIndex + 1 until childCount) {
            getChildAt(i).animate()
                    .translationY(-afterHeight)
                    .setDuration(300)
                    .withEndAction {
                        if (i == childCount - 1) {
                            reAdd(view, true) {
                                mListener?.onDeleteGuessLikeItem(view, deleteIndex, bookIds)
                            }
                        }
                    }
        }
    }

    /**
     * With bringBack false, the view stays in place unless there is no next book. With bringBack
     * true, it is removed and, if a next book exists, added again at the end. The listener runs
     * only when the view is a swipe item and a banner is set.
     */
    private fun reAdd(view: View, bringBack: Boolean, action: () -> Unit) {
        if (!bringBack) {
            if (mBookStoreBanner?.getBookIntegration(mItemCount) == null) {
                // remove view
                removeView(view)
            }
        } else {
            removeView(view)
        }

        // Closes any swiped-open items after the layout change.
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child is BookStoreListSwipeAbleItem) {
                child.resetSwipe()
            }
        }


        //reAdd view
        if (view is BookStoreListSwipeAbleItem) {
            val banner = mBookStoreBanner
            banner?.let {
                val book = banner.getBookIntegration(mItemCount)
                if (bringBack && book != null) {
                    addView(view)
                }
                // Rebinds the view to the book at mItemCount, which may be null.
                view.renderGuessYouLikeBook(banner.getBookIntegration(mItemCount), mImageFetcher)
                action()
            }
        }
    }

    fun render(bookStoreBanner: BookStoreBanner) {
        mBookStoreBanner = bookStoreBanner
        // Overrides the setter's cap so a fresh render shows at most three books; for example, 5
        // books gives 3 and 2 books gives 2.
        mItemCount = Math.min(3, bookStoreBanner.bookIntegrations.size)
        mAdapter.clear()
        for (i in 0 until mItemCount) {
            mAdapter.addItem(bookStoreBanner.getBookIntegration(i))
        }
        mAdapter.setup()
    }

    inner class BookStoreGuessYouLikeAdapter(var imageFetcher: ImageFetcher,
                                             var context: Context,
                                             var parentView: ViewGroup)
        : f_2<BookIntegration, BookStoreListSwipeAbleItem>(parentView) {
        override fun bind(item: BookIntegration, view: BookStoreListSwipeAbleItem, position: Int) {
            view.renderGuessYouLikeBook(item, imageFetcher)
        }

        /**
         * Each created item sends its swipe, tap and listen callbacks back to the enclosing row.
         */
        override fun createView(group: ViewGroup?): BookStoreListSwipeAbleItem {
            val item = BookStoreListSwipeAbleItem(context).apply {
                mListener = object : SwipeAbleItemAction.Listener {
                    override fun onDeleteItem(view: View) {
                        deleteItem(view)
                    }

                    // Starting to swipe one item closes, with animation, any other item still left
                    // open.
                    override fun onStartMove(view: View) {
                        mStillInSightItemView?.let {
                            if (it != view && it is BookStoreListSwipeAbleItem) {
                                it.resetWithAnimate()
                            }
                        }
                    }

                    override fun onMove() {

                    }

                    override fun onRemainToSight(view: View) {
                        mStillInSightItemView = view
                    }

                    // Clears the open-item record only if it refers to this view, so another
                    // item's record survives.
                    override fun onRemoveFromSight(view: View) {
                        if (mStillInSightItemView == view) {
                            mStillInSightItemView = null
                        }
                    }
                }
            }
            item.setOnClickListener { view ->
                clickItem(view)
            }

            // Passes the item itself rather than the callback's view, so its child index can be
            // found.
            item.onLectureListenClick = {
                clickListenButton(item, it)
            }
            return item
        }
    }
}
