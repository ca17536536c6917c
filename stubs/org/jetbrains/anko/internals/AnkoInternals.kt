// Stand-in for Anko's AnkoInternals (org.jetbrains.anko.internals, not served): written from the project's callers.
package org.jetbrains.anko.internals

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.AnkoException

/**
 * What the view DSL does between making a view and placing it: find the context of the parent,
 * wrap it in a theme when one is asked for, and add the new view to the parent.
 * The one-letter members are the same operations under the short names some callers use.
 */
object AnkoInternals {
    @JvmField
    val a: AnkoInternals = this

    fun getContext(manager: ViewManager): Context = when (manager) {
        is ViewGroup -> manager.context
        is AnkoContext<*> -> manager.ctx
        else -> throw AnkoException("$manager is the wrong parent")
    }

    /** A theme of 0 keeps the context as it is; any other theme wraps it. */
    fun wrapContextIfNeeded(ctx: Context, theme: Int): Context =
        if (theme == 0) ctx else ContextThemeWrapper(ctx, theme)

    fun <T : View> addView(manager: ViewManager, view: T) {
        when (manager) {
            is ViewGroup -> manager.addView(view)
            is AnkoContext<*> -> manager.addView(view, null)
            else -> throw AnkoException("$manager is the wrong parent")
        }
    }

    fun a(manager: ViewManager): Context = getContext(manager)

    fun a(ctx: Context, theme: Int): Context = wrapContextIfNeeded(ctx, theme)

    fun <T : View> a(manager: ViewManager, view: T) = addView(manager, view)
}
