// Stand-in for QMUI's skin classes (QMUISkinManager, QMUISkinHelper, QMUISkinValueBuilder, IQMUISkinHandlerView)
// (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.skin

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.collection.SimpleArrayMap

/** A view that applies a skin itself when the manager dispatches one. */
interface IQMUISkinHandlerView {
    fun handle(manager: QMUISkinManager, skinIndex: Int, theme: Resources.Theme, attrs: SimpleArrayMap<String, Int>?)
}

/**
 * Keeps the skins (theme styles by index), the current one, and the views registered for skin changes;
 * changeSkin dispatches the new theme down each registered view tree.
 */
class QMUISkinManager private constructor(val name: String, private val resources: Resources?) {
    enum class DispatchListenStrategy { LISTEN_ON_LAYOUT, LISTEN_ON_HIERARCHY_CHANGE, IGNORE }

    fun interface DispatchListenStrategySelector {
        fun select(viewGroup: ViewGroup): DispatchListenStrategy
    }

    private val skins = LinkedHashMap<Int, Resources.Theme>()
    private val roots = ArrayList<java.lang.ref.WeakReference<View>>()
    private var baseContext: Context? = null

    var currentSkin: Int = -1
        private set

    val currentTheme: Resources.Theme?
        get() = skins[currentSkin] ?: baseContext?.theme

    fun addSkin(index: Int, styleRes: Int) {
        val res = resources ?: return
        val theme = res.newTheme()
        theme.applyStyle(styleRes, true)
        skins[index] = theme
    }

    fun register(view: View) {
        if (roots.none { it.get() === view }) roots.add(java.lang.ref.WeakReference(view))
        currentTheme?.let { dispatch(view, currentSkin, it) }
    }

    fun unRegister(view: View) {
        roots.removeAll { it.get() == null || it.get() === view }
    }

    fun changeSkin(index: Int) {
        if (currentSkin == index) return
        currentSkin = index
        val theme = currentTheme ?: return
        roots.removeAll { it.get() == null }
        roots.mapNotNull { it.get() }.forEach { dispatch(it, index, theme) }
    }

    /**
     * The theme passes once through the tree as it stands now. QMUI's manager also listens for
     * layout or hierarchy changes, per the DispatchListenStrategy values, to skin views added
     * later; nothing in this stub does that.
     */
    private fun dispatch(view: View, index: Int, theme: Resources.Theme) {
        if (view is IQMUISkinHandlerView) view.handle(this, index, theme, null)
        QMUISkinHelper.refreshViewSkin(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) dispatch(view.getChildAt(i), index, theme)
    }

    companion object {
        private val instances = HashMap<String, QMUISkinManager>()

        @JvmField
        val DEFAULT_DISPATCH_LISTEN_STRATEGY_SELECTOR: DispatchListenStrategySelector = DispatchListenStrategySelector { viewGroup ->
            if (viewGroup is androidx.recyclerview.widget.RecyclerView || viewGroup is android.widget.AdapterView<*>)
                DispatchListenStrategy.LISTEN_ON_LAYOUT else DispatchListenStrategy.LISTEN_ON_HIERARCHY_CHANGE
        }

        @JvmStatic
        fun defaultInstance(context: Context): QMUISkinManager = of("default", context)

        @JvmStatic
        fun of(name: String, context: Context): QMUISkinManager = synchronized(instances) {
            instances.getOrPut(name) { QMUISkinManager(name, context.applicationContext?.resources ?: context.resources) }
                .also { if (it.baseContext == null) it.baseContext = context.applicationContext ?: context }
        }
    }
}

/** Skin values for one view: text colour, background colour ... as the callers set them. */
class QMUISkinValueBuilder private constructor() {
    internal val values = LinkedHashMap<String, Int>()

    /**
     * The int is taken as a finished colour, and refreshViewSkin sets it as is. QMUI's builder
     * takes a theme attribute id here and resolves it against the current skin's theme.
     */
    fun textColor(color: Int): QMUISkinValueBuilder { values[TEXT_COLOR] = color; return this }
    fun background(color: Int): QMUISkinValueBuilder { values[BACKGROUND] = color; return this }
    fun clear(): QMUISkinValueBuilder { values.clear(); return this }
    fun isEmpty(): Boolean = values.isEmpty()
    fun release() { values.clear() }

    companion object {
        const val TEXT_COLOR = "textColor"
        const val BACKGROUND = "background"

        @JvmStatic
        fun acquire(): QMUISkinValueBuilder = QMUISkinValueBuilder()
    }
}

object QMUISkinHelper {
    private val skinValues = java.util.WeakHashMap<View, Map<String, Int>>()

    /** Stores the builder's values for [view] and applies them. */
    @JvmStatic
    fun setSkinValue(view: View, builder: QMUISkinValueBuilder) {
        skinValues[view] = LinkedHashMap(builder.values)
        refreshViewSkin(view)
    }

    /** Applies the values stored for [view] again. */
    @JvmStatic
    fun refreshViewSkin(view: View) {
        val values = skinValues[view] ?: return
        values[QMUISkinValueBuilder.TEXT_COLOR]?.let { if (view is TextView) view.setTextColor(it) }
        values[QMUISkinValueBuilder.BACKGROUND]?.let { view.setBackgroundColor(it) }
        view.invalidate()
    }
}
