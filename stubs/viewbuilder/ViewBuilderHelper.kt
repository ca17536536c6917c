// Stand-in for the view-builder helper the callers import from the package `viewbuilder` (no served library holds it): hands on to Anko's AnkoInternals.
package viewbuilder

import android.content.Context
import android.view.View
import android.view.ViewManager
import org.jetbrains.anko.internals.AnkoInternals

/**
 * What a view-builder function (ViewManager.someView { ... }) needs: the context of the parent it builds
 * into, that context wrapped in a theme, and adding the built view to the parent.
 */
object ViewBuilderHelper {
    /** The context of [manager]: the parent view's, or the Anko context's. */
    @JvmStatic
    fun getContext(manager: ViewManager): Context = AnkoInternals.getContext(manager)

    /** [ctx] wrapped in [theme]; theme 0 keeps [ctx] as it is. */
    @JvmStatic
    fun wrapContext(ctx: Context, theme: Int): Context = AnkoInternals.wrapContextIfNeeded(ctx, theme)

    /** Adds [view] to [manager]. */
    @JvmStatic
    fun <T : View> addView(manager: ViewManager, view: T) = AnkoInternals.addView(manager, view)
}
