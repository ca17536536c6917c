package com.tencent.calvaza.ui.base

import android.app.Activity
import android.app.Dialog
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Finds the view that a bindView delegate reads. A target that WRKotlinKnife.bind has seen reads
 * from the root view it was bound to; otherwise views search themselves, activities and dialogs
 * their window, fragments their view and view holders their item view.
 */
internal fun findBoundView(target: Any, id: Int): View? {
    val bound = WRKotlinKnife.BINDERS[target.hashCode()]?.get()
    if (bound != null) {
        return bound.findViewById(id)
    }
    return when (target) {
        is View -> target.findViewById(id)
        is Activity -> target.findViewById(id)
        is Dialog -> target.findViewById(id)
        is Fragment -> target.view?.findViewById(id)
        is RecyclerView.ViewHolder -> target.itemView.findViewById(id)
        else -> null
    }
}

private fun viewNotFound(id: Int, desc: KProperty<*>): Nothing =
    throw IllegalStateException("View ID $id for '${desc.name}' not found.")

/**
 * `val title: TextView by bindView(R.id.title)`: looks the view up on first read and keeps it.
 */
@Suppress("UNCHECKED_CAST")
fun <V : View> Any.bindView(id: Int): ReadOnlyProperty<Any, V> =
    Lazy { desc -> findBoundView(this, id) as V? ?: viewNotFound(id, desc) }

/**
 * The same as [bindView] with the target named, as in `by bindView(this, R.id.topbar)`.
 */
@JvmName("bindViewOf")
fun <V : View> bindView(target: Any, id: Int): ReadOnlyProperty<Any, V> = target.bindView(id)

/**
 * Binds the view like [bindView] and sets the listener on it when it is first read.
 */
@Suppress("UNCHECKED_CAST")
fun <V : View> Any.bindAndSetOnClick(id: Int, listener: View.OnClickListener): ReadOnlyProperty<Any, V> =
    Lazy { desc ->
        val view = findBoundView(this, id) as V? ?: viewNotFound(id, desc)
        view.setOnClickListener(listener)
        view
    }

@JvmName("bindAndSetOnClickOf")
fun <V : View> bindAndSetOnClick(target: Any, id: Int, listener: View.OnClickListener): ReadOnlyProperty<Any, V> =
    target.bindAndSetOnClick(id, listener)
