// Stand-in for kotterknife's view binding under the minified name the callers use (a.a_2.y(view, id)
// = View.bindView(id)): hands on to the kotterknife stand-in.
package a

import android.view.View
import kotterknife.bindView
import kotlin.properties.ReadOnlyProperty

object a_2 {
    /** A lazy property that finds the child view of that id, failing when it is missing. */
    @JvmStatic
    fun <V : View> y(view: View, id: Int): ReadOnlyProperty<View, V> = view.bindView(id)
}
