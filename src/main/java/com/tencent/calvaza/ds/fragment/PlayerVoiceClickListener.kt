/*
 * Opens the voice picker for this book and wires the voice chosen there back to the view model.
 */
package com.tencent.calvaza.ds.fragment

import android.view.View

internal class PlayerVoiceClickListener(private val fragment: WHPlayerFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        fragment.startFragment(VoiceFragment(fragment.bookId, PlayerVoiceSwitchListener(fragment)))
    }
}
