package androidx.compose.foundation

import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.modifier.ModifierLocalConsumer
import androidx.compose.ui.modifier.ModifierLocalProvider
import androidx.compose.ui.modifier.ModifierLocalReadScope
import androidx.compose.ui.modifier.ProvidableModifierLocal
import androidx.compose.ui.modifier.modifierLocalOf
import androidx.compose.ui.platform.debugInspectorInfo

/**
 * The default null means no observer is provided higher in the modifier chain.
 */
val ModifierLocalFocusedBoundsObserver =
    modifierLocalOf<((LayoutCoordinates) -> Unit)?> { null }


@Suppress("ModifierFactoryExtensionFunction")
@ExperimentalFoundationApi
fun Modifier.onFocusedBoundsChanged(
    onPositioned: (LayoutCoordinates) -> Unit
) = composed(
    inspectorInfo = debugInspectorInfo {
        name = "onFocusedBoundsChanged"
        properties["onPositioned"] = onPositioned
    }
) {
    // Keyed on the callback, so a new modifier is created only when a different lambda is passed.
    remember(onPositioned) { FocusedBoundsObserverModifier(onPositioned) }
}

/**
 * Reports each focused child's bounds to [handler], then passes them on to the observer provided
 * higher in the chain (read through [ModifierLocalFocusedBoundsObserver]), so nested observers all
 * hear about the same bounds, innermost first. It provides itself to the modifiers below it.
 */
private class FocusedBoundsObserverModifier(
    private val handler: (LayoutCoordinates) -> Unit
) : ModifierLocalConsumer,
    ModifierLocalProvider<((LayoutCoordinates) -> Unit)?>,
        (LayoutCoordinates) -> Unit {

    private var parent: ((LayoutCoordinates) -> Unit)? = null

    override fun onModifierLocalsUpdated(scope: ModifierLocalReadScope) {
        parent = with(scope) { ModifierLocalFocusedBoundsObserver.current }
    }

    override val key: ProvidableModifierLocal<((LayoutCoordinates) -> Unit)?>
        get() = ModifierLocalFocusedBoundsObserver

    override val value: ((LayoutCoordinates) -> Unit)?
        get() = this

    override fun invoke(focusedBounds: LayoutCoordinates) {
        handler(focusedBounds)
        parent?.invoke(focusedBounds)
    }
}
