package androidx.compose.foundation

import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.layout.LayoutCoordinates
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
