// Stand-in for Anko's AnkoInternals under its short name org.jetbrains.anko.j.a (not served): written from the project's callers.
@file:Suppress("ClassName")

package org.jetbrains.anko.j

import android.content.Context
import android.view.View
import android.view.ViewManager
import org.jetbrains.anko.internals.AnkoInternals

/** a(parent) is the parent's context, a(context, theme) wraps it, a(parent, view) adds the view. */
object a {
    @JvmField
    val a: a = this

    fun a(manager: ViewManager): Context = AnkoInternals.getContext(manager)

    fun a(ctx: Context, theme: Int): Context = AnkoInternals.wrapContextIfNeeded(ctx, theme)

    fun <T : View> a(manager: ViewManager, view: T) = AnkoInternals.addView(manager, view)
}
