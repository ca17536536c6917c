// Stand-in for Anko's AnkoContext, AnkoException and AnkoViewDslMarker (org.jetbrains.anko, not served): written from the project's callers.
@file:Suppress("unused")

package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager

@DslMarker
@Target(AnnotationTarget.TYPE, AnnotationTarget.CLASS)
annotation class AnkoViewDslMarker

open class AnkoException(message: String = "") : RuntimeException(message)

/** The DSL's root: holds the context and owner, and takes the one top view built in it. */
interface AnkoContext<out T> : ViewManager {
    val ctx: Context
    val owner: T
    val view: View

    override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams) {
        throw UnsupportedOperationException()
    }

    override fun removeView(view: View) {
        throw UnsupportedOperationException()
    }

    companion object {
        fun create(ctx: Context, setContentView: Boolean = false): AnkoContext<Context> =
            AnkoContextImpl(ctx, ctx, setContentView)

        fun <T> create(ctx: Context, owner: T, setContentView: Boolean = false): AnkoContext<T> =
            AnkoContextImpl(ctx, owner, setContentView)
    }
}

open class AnkoContextImpl<T>(
    override val ctx: Context,
    override val owner: T,
    private val setContentView: Boolean
) : AnkoContext<T> {
    private var myView: View? = null

    override val view: View
        get() = myView ?: throw IllegalStateException("View was not set previously")

    override fun addView(view: View?, params: ViewGroup.LayoutParams?) {
        if (view == null) return
        if (myView != null) {
            throw IllegalStateException("View is already set: $myView")
        }
        myView = view
        if (params != null) view.layoutParams = params
        if (setContentView) {
            val context = ctx
            // In this stub only a ctx that is itself an Activity gets the view as its content, so
            // an Activity wrapped in a ContextWrapper throws here, whereas Anko follows
            // ContextWrapper base contexts down until it reaches the Activity.
            if (context is Activity) context.setContentView(view)
            else throw IllegalStateException("Context is not an Activity, can't set content view")
        }
    }
}

inline fun Context.UI(setContentView: Boolean = false, init: AnkoContext<Context>.() -> Unit): AnkoContext<Context> =
    AnkoContext.create(this, setContentView).apply(init)

inline fun <T : Activity> T.UI(init: AnkoContext<T>.() -> Unit): AnkoContext<T> =
    AnkoContext.create(this, this, true).apply(init)
