// Stand-in for an Anko helper under the minified name the callers use (Anko is not served at this form): written from the project's callers, handing on to the Anko stand-in.
package E3

import android.content.Context
import android.view.View
import android.view.ViewManager
import org.jetbrains.anko.internals.AnkoInternals

/** AnkoInternals: b = getContext, c = wrapContextIfNeeded, a = addView. */
object a_2 {
    @JvmStatic
    fun b(manager: ViewManager): Context = AnkoInternals.getContext(manager)

    @JvmStatic
    fun c(ctx: Context, theme: Int): Context = AnkoInternals.wrapContextIfNeeded(ctx, theme)

    @JvmStatic
    fun <T : View> a(manager: ViewManager, view: T) = AnkoInternals.addView(manager, view)
}
