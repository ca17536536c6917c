/*
 * Holds a function that builds a _RecyclerView from a Context.
 */
package org.jetbrains.anko

import android.content.Context

@PublishedApi
internal object AnkoFactory {
    val RECYCLER_VIEW: (Context) -> _RecyclerView = { ctx -> _RecyclerView(ctx) }
}
