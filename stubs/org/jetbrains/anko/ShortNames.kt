// Stand-in for Anko's members under the short (minified) names some callers use (org.jetbrains.anko, not served): written from the project's callers.
@file:Suppress("ClassName", "FunctionName", "unused")

package org.jetbrains.anko

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.core.content.ContextCompat

/** The logger interface under its short name. */
typealias g_2 = AnkoLogger

/** Anko's exception under its short name. */
typealias f_2 = AnkoException

/** A logger interface whose default tag is reached through a_2.a(logger). */
interface ca : AnkoLogger {
    object a_2 {
        fun a(logger: AnkoLogger): String = ankoLoggerTag(logger.javaClass)
    }
}

/** h.a(logger) is the logger's default tag; h.a(logger, message) logs at debug level. */
object h {
    fun a(logger: AnkoLogger): String = ankoLoggerTag(logger.javaClass)

    fun a(logger: AnkoLogger, message: Any?) = logger.debug(message)
}

/** ce.a(logger, message) logs at debug level. */
object ce {
    fun a(logger: AnkoLogger, message: Any?) = logger.debug(message)
}

/** The size constants of layout params: the first of each pair is matchParent, the second wrapContent. */
object cb {
    fun Az(): Int = matchParent
    fun AA(): Int = wrapContent
    fun AZ(): Int = matchParent
    fun Ba(): Int = wrapContent
    fun Bc(): Int = matchParent
    fun Bd(): Int = wrapContent
}

/** An int that holds an id of a resource of this app or the framework (and not a plain value). */
internal fun isResourceId(resources: Resources, value: Int): Boolean {
    val pkg = value ushr 24
    if (pkg != 0x01 && pkg != 0x7f) return false
    return try {
        resources.getResourceTypeName(value)
        true
    } catch (e: Resources.NotFoundException) {
        false
    }
}

/** Dimensions: D and E are dip, G is dimen; F is dimen for a resource id and sp for a plain number. */
object cd {
    fun D(ctx: Context, value: Int): Int = ctx.dip(value)
    fun E(ctx: Context, value: Int): Int = ctx.dip(value)
    fun F(ctx: Context, value: Int): Int =
        if (isResourceId(ctx.resources, value)) ctx.dimen(value) else ctx.sp(value)
    fun G(ctx: Context, resource: Int): Int = ctx.dimen(resource)
}

/** Context.E(value) is dip, Context.F(resource) is dimen. */
fun Context.E(value: Int): Int = dip(value)

fun Context.F(resource: Int): Int = dimen(resource)

/** Padding and background setters. */
object cc {
    fun A(view: View, value: Int) {
        view.leftPadding = value
    }

    fun C(view: View, value: Int) {
        view.rightPadding = value
    }

    fun E(view: View, value: Int) {
        view.horizontalPadding = value
    }

    fun F(view: View, value: Int) {
        view.verticalPadding = value
    }

    fun c(view: View, drawable: Drawable?) {
        view.background = drawable
    }
}

/** TextView, ImageView and background setters. */
object cg {
    fun h(view: TextView, color: Int) = view.setTextColor(color)

    fun a(view: TextView, singleLine: Boolean) = view.setSingleLine(singleLine)

    fun i(view: TextView, lines: Int) = view.setLines(lines)

    fun b(view: ImageView, resource: Int) = view.setImageResource(resource)

    /** A drawable or color resource id sets that resource as background; any other value is a color. */
    fun G(view: View, value: Int) {
        if (isResourceId(view.resources, value)) view.setBackgroundResource(value) else view.setBackgroundColor(value)
    }

    /** Background color from a color resource. */
    fun H(view: View, colorResource: Int) = view.setBackgroundColor(ContextCompat.getColor(view.context, colorResource))
}

/** Makers of plain views: each returns a function from a context to a new view. */
object e {
    @JvmField
    val bfq: e = this

    fun At(): (Context) -> TextView = { ctx -> TextView(ctx) }
    fun Aq(): (Context) -> ImageView = { ctx -> ImageView(ctx) }
    fun AT(): (Context) -> ImageView = { ctx -> ImageView(ctx) }
    fun AQ(): (Context) -> ImageView = { ctx -> ImageView(ctx) }
    fun AN(): (Context) -> View = { ctx -> View(ctx) }
    fun AV(): (Context) -> Space = { ctx -> Space(ctx) }
}

/** Makers of view groups. */
object bc {
    fun AV(): (Context) -> _LinearLayout = { ctx -> _LinearLayout(ctx) }
}

class b_2 private constructor() {
    /** Makers of plain views: b an EditText, f a TextView, g a View. */
    object h_3 {
        fun b(): (Context) -> EditText = { ctx -> EditText(ctx) }
        fun f(): (Context) -> TextView = { ctx -> TextView(ctx) }
        fun g(): (Context) -> View = { ctx -> View(ctx) }
    }
}

class c_2 private constructor() {
    /** Makers of view groups: a a _FrameLayout, b a _LinearLayout. */
    object e_4 {
        fun a(): (Context) -> _FrameLayout = { ctx -> _FrameLayout(ctx) }
        fun b(): (Context) -> _LinearLayout = { ctx -> _LinearLayout(ctx) }
    }
}
