package com.tencent.calvaza.ui.recyclerview

import androidx.recyclerview.widget.DefaultItemAnimator

/**
 * Animates adds, moves and removes as usual, but an item changed in place is rebound without the
 * cross-fade, so it does not blink (which on an e-ink screen costs a refresh).
 */
open class NoBlinkItemAnimator : DefaultItemAnimator() {
    init {
        supportsChangeAnimations = false
    }
}
