// Stand-in for Anko's AnkoInternals under its short name org.jetbrains.anko.a.a_2 (not served): written from the project's callers.
@file:Suppress("ClassName", "FunctionName")

package org.jetbrains.anko.a

import android.content.Context
import android.view.View
import android.view.ViewManager
import org.jetbrains.anko.internals.AnkoInternals

/** a(parent) is the parent's context, G/H(context, theme) wrap it, a(parent, view) adds the view. */
object a_2 {
    fun a(manager: ViewManager): Context = AnkoInternals.getContext(manager)

    fun G(ctx: Context, theme: Int): Context = AnkoInternals.wrapContextIfNeeded(ctx, theme)

    fun H(ctx: Context, theme: Int): Context = AnkoInternals.wrapContextIfNeeded(ctx, theme)

    fun <T : View> a(manager: ViewManager, view: T) = AnkoInternals.addView(manager, view)
}
