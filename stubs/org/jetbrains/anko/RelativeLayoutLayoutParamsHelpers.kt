// Stand-in for Anko's RelativeLayout.LayoutParams helpers (org.jetbrains.anko, not served): written from the project's callers.
@file:Suppress("unused", "NOTHING_TO_INLINE")

package org.jetbrains.anko

import android.view.View
import android.widget.RelativeLayout
import android.widget.RelativeLayout.LayoutParams

@PublishedApi
internal fun idOf(view: View): Int {
    val id = view.id
    if (id == View.NO_ID) throw AnkoException("Id is not set for $view")
    return id
}

inline fun LayoutParams.topOf(view: View): Unit = addRule(RelativeLayout.ABOVE, idOf(view))
inline fun LayoutParams.above(view: View): Unit = addRule(RelativeLayout.ABOVE, idOf(view))
inline fun LayoutParams.below(view: View): Unit = addRule(RelativeLayout.BELOW, idOf(view))
inline fun LayoutParams.bottomOf(view: View): Unit = addRule(RelativeLayout.BELOW, idOf(view))
inline fun LayoutParams.leftOf(view: View): Unit = addRule(RelativeLayout.LEFT_OF, idOf(view))
inline fun LayoutParams.rightOf(view: View): Unit = addRule(RelativeLayout.RIGHT_OF, idOf(view))
inline fun LayoutParams.sameLeft(view: View): Unit = addRule(RelativeLayout.ALIGN_LEFT, idOf(view))
inline fun LayoutParams.sameTop(view: View): Unit = addRule(RelativeLayout.ALIGN_TOP, idOf(view))
inline fun LayoutParams.sameRight(view: View): Unit = addRule(RelativeLayout.ALIGN_RIGHT, idOf(view))
inline fun LayoutParams.sameBottom(view: View): Unit = addRule(RelativeLayout.ALIGN_BOTTOM, idOf(view))

inline fun LayoutParams.topOf(id: Int): Unit = addRule(RelativeLayout.ABOVE, id)
inline fun LayoutParams.above(id: Int): Unit = addRule(RelativeLayout.ABOVE, id)
inline fun LayoutParams.below(id: Int): Unit = addRule(RelativeLayout.BELOW, id)
inline fun LayoutParams.bottomOf(id: Int): Unit = addRule(RelativeLayout.BELOW, id)
inline fun LayoutParams.leftOf(id: Int): Unit = addRule(RelativeLayout.LEFT_OF, id)
inline fun LayoutParams.rightOf(id: Int): Unit = addRule(RelativeLayout.RIGHT_OF, id)
inline fun LayoutParams.sameLeft(id: Int): Unit = addRule(RelativeLayout.ALIGN_LEFT, id)
inline fun LayoutParams.sameTop(id: Int): Unit = addRule(RelativeLayout.ALIGN_TOP, id)
inline fun LayoutParams.sameRight(id: Int): Unit = addRule(RelativeLayout.ALIGN_RIGHT, id)
inline fun LayoutParams.sameBottom(id: Int): Unit = addRule(RelativeLayout.ALIGN_BOTTOM, id)

inline fun LayoutParams.alignParentTop(): Unit = addRule(RelativeLayout.ALIGN_PARENT_TOP)
inline fun LayoutParams.alignParentBottom(): Unit = addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
inline fun LayoutParams.alignParentLeft(): Unit = addRule(RelativeLayout.ALIGN_PARENT_LEFT)
inline fun LayoutParams.alignParentRight(): Unit = addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
inline fun LayoutParams.alignParentStart(): Unit = addRule(RelativeLayout.ALIGN_PARENT_START)
inline fun LayoutParams.alignParentEnd(): Unit = addRule(RelativeLayout.ALIGN_PARENT_END)
inline fun LayoutParams.centerHorizontally(): Unit = addRule(RelativeLayout.CENTER_HORIZONTAL)
inline fun LayoutParams.centerVertically(): Unit = addRule(RelativeLayout.CENTER_VERTICAL)
inline fun LayoutParams.centerInParent(): Unit = addRule(RelativeLayout.CENTER_IN_PARENT)
