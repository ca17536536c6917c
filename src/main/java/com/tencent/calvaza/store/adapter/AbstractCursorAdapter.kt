/*
 * Feeds an IListCursor into a RecyclerView adapter: the count and items are read straight from the
 * cursor. A refresh runs the cursor's refresh Observable and redraws the whole list only when it
 * emits true. Subclasses assign the cursor, and close cancels the pending refresh and closes the
 * cursor.
 */
package com.tencent.calvaza.store.adapter

import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView
import com.tencent.calvaza.store.cursor.IListCursor
import com.tencent.calvaza.ui.recyclerview.VH
import rx.Observable
import rx.Subscription

@StabilityInferred(parameters = 0)
abstract class AbstractCursorAdapter<T> : RecyclerView.Adapter<VH>() {

    protected var cursor: IListCursor<T>? = null
    /**
     * Only the latest refresh() subscription is kept here, so close can cancel that one alone.
     */
    private var mRefreshSubscription: Subscription? = null

    open fun close() {
        if (mRefreshSubscription?.isUnsubscribed == false) {
            mRefreshSubscription?.unsubscribe()
        }
        cursor?.close()
    }

    open fun getItem(position: Int): T? = cursor?.getItem(position)

    override fun getItemCount(): Int = (cursor?.count ?: 0)

    fun refresh() {
        cursor?.let { cursor ->
            mRefreshSubscription = cursor.refresh()
                    .subscribe {
                        if (it) {
                            notifyDataSetChanged()
                        }
                    }
        }
    }

    /**
     * Unlike refresh, the caller subscribes; with no cursor this emits true without redrawing
     * anything.
     */
    fun refreshObservable(): Observable<Boolean> {
        return cursor?.let { cursor ->
            cursor.refresh()
                .doOnNext { refreshed ->
                    if (refreshed) {
                        notifyDataSetChanged()
                    }
                }
        } ?: Observable.just(true)
    }
}
