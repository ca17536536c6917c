/*
 * Gives a popup its own lifecycle and saved-state registry, exposing the LifecycleRegistry so the
 * caller can move its states.
 */
package com.tencent.calvaza.compose

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner

/**
 * 为 Popup 单独提供的 LifeCycle 与 SavedStateRegistry。
 */
class PopupLifeCycle : SavedStateRegistryOwner {
    val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)
    val savedStateRegistryController: SavedStateRegistryController =
        SavedStateRegistryController.create(this)

    init {
        // Restores with no saved bundle while the registry is still INITIALIZED, which the
        // controller requires before any state change. So the popup always starts with empty saved
        // state.
        savedStateRegistryController.performRestore(null)
    }

    override val lifecycle: Lifecycle = lifecycleRegistry

    override val savedStateRegistry: SavedStateRegistry
        get() = savedStateRegistryController.savedStateRegistry
}
