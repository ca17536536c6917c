// Stand-in for Anko's view factory functions (org.jetbrains.anko, not served): written from the project's callers.
@file:Suppress("unused", "NOTHING_TO_INLINE")

package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Space
import android.widget.TextView
import org.jetbrains.anko.custom.ankoView

/** Makers of each view, as the view DSL calls them: each takes a context and returns a new view. */
object AnkoViewFactories {
    val VIEW: (Context) -> View = { ctx -> View(ctx) }
    val TEXTVIEW: (Context) -> TextView = { ctx -> TextView(ctx) }
    val IMAGEVIEW: (Context) -> ImageView = { ctx -> ImageView(ctx) }
    val EDITTEXT: (Context) -> EditText = { ctx -> EditText(ctx) }
    val CHECKBOX: (Context) -> CheckBox = { ctx -> CheckBox(ctx) }
    val LISTVIEW: (Context) -> ListView = { ctx -> ListView(ctx) }
    val SPACE: (Context) -> Space = { ctx -> Space(ctx) }
    val LINEARLAYOUT: (Context) -> _LinearLayout = { ctx -> _LinearLayout(ctx) }
    val VERTICALLAYOUT: (Context) -> _LinearLayout = { ctx -> _LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL } }
    val FRAMELAYOUT: (Context) -> _FrameLayout = { ctx -> _FrameLayout(ctx) }
    val RELATIVELAYOUT: (Context) -> _RelativeLayout = { ctx -> _RelativeLayout(ctx) }
    val SCROLLVIEW: (Context) -> _ScrollView = { ctx -> _ScrollView(ctx) }
}

inline fun ViewManager.view(init: (@AnkoViewDslMarker View).() -> Unit = {}): View = ankoView(AnkoViewFactories.VIEW, 0, init)
inline fun Context.view(init: (@AnkoViewDslMarker View).() -> Unit = {}): View = ankoView(AnkoViewFactories.VIEW, 0, init)
inline fun Activity.view(init: (@AnkoViewDslMarker View).() -> Unit = {}): View = ankoView(AnkoViewFactories.VIEW, 0, init)

inline fun ViewManager.textView(init: (@AnkoViewDslMarker TextView).() -> Unit = {}): TextView = ankoView(AnkoViewFactories.TEXTVIEW, 0, init)
inline fun Context.textView(init: (@AnkoViewDslMarker TextView).() -> Unit = {}): TextView = ankoView(AnkoViewFactories.TEXTVIEW, 0, init)
inline fun Activity.textView(init: (@AnkoViewDslMarker TextView).() -> Unit = {}): TextView = ankoView(AnkoViewFactories.TEXTVIEW, 0, init)

inline fun ViewManager.imageView(init: (@AnkoViewDslMarker ImageView).() -> Unit = {}): ImageView = ankoView(AnkoViewFactories.IMAGEVIEW, 0, init)
inline fun Context.imageView(init: (@AnkoViewDslMarker ImageView).() -> Unit = {}): ImageView = ankoView(AnkoViewFactories.IMAGEVIEW, 0, init)
inline fun Activity.imageView(init: (@AnkoViewDslMarker ImageView).() -> Unit = {}): ImageView = ankoView(AnkoViewFactories.IMAGEVIEW, 0, init)

inline fun ViewManager.editText(init: (@AnkoViewDslMarker EditText).() -> Unit = {}): EditText = ankoView(AnkoViewFactories.EDITTEXT, 0, init)
inline fun Context.editText(init: (@AnkoViewDslMarker EditText).() -> Unit = {}): EditText = ankoView(AnkoViewFactories.EDITTEXT, 0, init)
inline fun Activity.editText(init: (@AnkoViewDslMarker EditText).() -> Unit = {}): EditText = ankoView(AnkoViewFactories.EDITTEXT, 0, init)

inline fun ViewManager.checkBox(init: (@AnkoViewDslMarker CheckBox).() -> Unit = {}): CheckBox = ankoView(AnkoViewFactories.CHECKBOX, 0, init)
inline fun Context.checkBox(init: (@AnkoViewDslMarker CheckBox).() -> Unit = {}): CheckBox = ankoView(AnkoViewFactories.CHECKBOX, 0, init)
inline fun Activity.checkBox(init: (@AnkoViewDslMarker CheckBox).() -> Unit = {}): CheckBox = ankoView(AnkoViewFactories.CHECKBOX, 0, init)

inline fun ViewManager.listView(init: (@AnkoViewDslMarker ListView).() -> Unit = {}): ListView = ankoView(AnkoViewFactories.LISTVIEW, 0, init)
inline fun Context.listView(init: (@AnkoViewDslMarker ListView).() -> Unit = {}): ListView = ankoView(AnkoViewFactories.LISTVIEW, 0, init)
inline fun Activity.listView(init: (@AnkoViewDslMarker ListView).() -> Unit = {}): ListView = ankoView(AnkoViewFactories.LISTVIEW, 0, init)

inline fun ViewManager.space(init: (@AnkoViewDslMarker Space).() -> Unit = {}): Space = ankoView(AnkoViewFactories.SPACE, 0, init)
inline fun Context.space(init: (@AnkoViewDslMarker Space).() -> Unit = {}): Space = ankoView(AnkoViewFactories.SPACE, 0, init)
inline fun Activity.space(init: (@AnkoViewDslMarker Space).() -> Unit = {}): Space = ankoView(AnkoViewFactories.SPACE, 0, init)

inline fun ViewManager.linearLayout(init: (@AnkoViewDslMarker _LinearLayout).() -> Unit = {}): _LinearLayout = ankoView(AnkoViewFactories.LINEARLAYOUT, 0, init)
inline fun Context.linearLayout(init: (@AnkoViewDslMarker _LinearLayout).() -> Unit = {}): _LinearLayout = ankoView(AnkoViewFactories.LINEARLAYOUT, 0, init)
inline fun Activity.linearLayout(init: (@AnkoViewDslMarker _LinearLayout).() -> Unit = {}): _LinearLayout = ankoView(AnkoViewFactories.LINEARLAYOUT, 0, init)

inline fun ViewManager.verticalLayout(init: (@AnkoViewDslMarker _LinearLayout).() -> Unit = {}): _LinearLayout = ankoView(AnkoViewFactories.VERTICALLAYOUT, 0, init)
inline fun Context.verticalLayout(init: (@AnkoViewDslMarker _LinearLayout).() -> Unit = {}): _LinearLayout = ankoView(AnkoViewFactories.VERTICALLAYOUT, 0, init)
inline fun Activity.verticalLayout(init: (@AnkoViewDslMarker _LinearLayout).() -> Unit = {}): _LinearLayout = ankoView(AnkoViewFactories.VERTICALLAYOUT, 0, init)

inline fun ViewManager.frameLayout(init: (@AnkoViewDslMarker _FrameLayout).() -> Unit = {}): _FrameLayout = ankoView(AnkoViewFactories.FRAMELAYOUT, 0, init)
inline fun Context.frameLayout(init: (@AnkoViewDslMarker _FrameLayout).() -> Unit = {}): _FrameLayout = ankoView(AnkoViewFactories.FRAMELAYOUT, 0, init)
inline fun Activity.frameLayout(init: (@AnkoViewDslMarker _FrameLayout).() -> Unit = {}): _FrameLayout = ankoView(AnkoViewFactories.FRAMELAYOUT, 0, init)

inline fun ViewManager.relativeLayout(init: (@AnkoViewDslMarker _RelativeLayout).() -> Unit = {}): _RelativeLayout = ankoView(AnkoViewFactories.RELATIVELAYOUT, 0, init)
inline fun Context.relativeLayout(init: (@AnkoViewDslMarker _RelativeLayout).() -> Unit = {}): _RelativeLayout = ankoView(AnkoViewFactories.RELATIVELAYOUT, 0, init)
inline fun Activity.relativeLayout(init: (@AnkoViewDslMarker _RelativeLayout).() -> Unit = {}): _RelativeLayout = ankoView(AnkoViewFactories.RELATIVELAYOUT, 0, init)

inline fun ViewManager.scrollView(init: (@AnkoViewDslMarker _ScrollView).() -> Unit = {}): _ScrollView = ankoView(AnkoViewFactories.SCROLLVIEW, 0, init)
inline fun Context.scrollView(init: (@AnkoViewDslMarker _ScrollView).() -> Unit = {}): _ScrollView = ankoView(AnkoViewFactories.SCROLLVIEW, 0, init)
inline fun Activity.scrollView(init: (@AnkoViewDslMarker _ScrollView).() -> Unit = {}): _ScrollView = ankoView(AnkoViewFactories.SCROLLVIEW, 0, init)

/**
 * Anko runs init first and then sets the text, so the argument wins there. This stub sets the text
 * first, so text set inside init replaces it: textView("a") { text = "b" } shows "b" here but "a"
 * in Anko.
 */
inline fun ViewManager.textView(text: CharSequence?, init: (@AnkoViewDslMarker TextView).() -> Unit = {}): TextView =
    ankoView(AnkoViewFactories.TEXTVIEW, 0) {
        setText(text)
        init()
    }

inline fun ViewManager.textView(text: Int, init: (@AnkoViewDslMarker TextView).() -> Unit = {}): TextView =
    ankoView(AnkoViewFactories.TEXTVIEW, 0) {
        setText(text)
        init()
    }

/**
 * The drawable is likewise set before init here, while Anko sets it after. So an image set inside
 * init wins only in this stub.
 */
inline fun ViewManager.imageView(imageDrawable: Drawable?, init: (@AnkoViewDslMarker ImageView).() -> Unit = {}): ImageView =
    ankoView(AnkoViewFactories.IMAGEVIEW, 0) {
        setImageDrawable(imageDrawable)
        init()
    }

/**
 * The resource form has the same reversed order: the resource is set first, then init.
 */
inline fun ViewManager.imageView(imageResource: Int, init: (@AnkoViewDslMarker ImageView).() -> Unit = {}): ImageView =
    ankoView(AnkoViewFactories.IMAGEVIEW, 0) {
        setImageResource(imageResource)
        init()
    }

/**
 * As in the ViewManager form, the text is set before init, the reverse of Anko's order.
 */
inline fun Context.textView(text: CharSequence?, init: (@AnkoViewDslMarker TextView).() -> Unit = {}): TextView =
    ankoView(AnkoViewFactories.TEXTVIEW, 0) {
        setText(text)
        init()
    }

inline fun Context.textView(text: Int, init: (@AnkoViewDslMarker TextView).() -> Unit = {}): TextView =
    ankoView(AnkoViewFactories.TEXTVIEW, 0) {
        setText(text)
        init()
    }

/**
 * The drawable is set before init, the reverse of Anko's order.
 */
inline fun Context.imageView(imageDrawable: Drawable?, init: (@AnkoViewDslMarker ImageView).() -> Unit = {}): ImageView =
    ankoView(AnkoViewFactories.IMAGEVIEW, 0) {
        setImageDrawable(imageDrawable)
        init()
    }

inline fun Context.imageView(imageResource: Int, init: (@AnkoViewDslMarker ImageView).() -> Unit = {}): ImageView =
    ankoView(AnkoViewFactories.IMAGEVIEW, 0) {
        setImageResource(imageResource)
        init()
    }

/**
 * As in the other receivers, the text is set before init, the reverse of Anko's order.
 */
inline fun Activity.textView(text: CharSequence?, init: (@AnkoViewDslMarker TextView).() -> Unit = {}): TextView =
    ankoView(AnkoViewFactories.TEXTVIEW, 0) {
        setText(text)
        init()
    }

inline fun Activity.textView(text: Int, init: (@AnkoViewDslMarker TextView).() -> Unit = {}): TextView =
    ankoView(AnkoViewFactories.TEXTVIEW, 0) {
        setText(text)
        init()
    }

/**
 * The image is set before init here, whereas Anko sets it after.
 */
inline fun Activity.imageView(imageDrawable: Drawable?, init: (@AnkoViewDslMarker ImageView).() -> Unit = {}): ImageView =
    ankoView(AnkoViewFactories.IMAGEVIEW, 0) {
        setImageDrawable(imageDrawable)
        init()
    }

inline fun Activity.imageView(imageResource: Int, init: (@AnkoViewDslMarker ImageView).() -> Unit = {}): ImageView =
    ankoView(AnkoViewFactories.IMAGEVIEW, 0) {
        setImageResource(imageResource)
        init()
    }
