/*
 * Anti-tremble listener that casts the clicked view to the global button, calls its onClick and
 * returns false.
 */
package com.tencent.calvaza.audio.view

import android.view.View

import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener

private class ShowClickListener : AntiTrembleClickListener(800) {
    override fun onAntiTrembleClick(view: View): Boolean {
        (view as AudioPlayGlobalButton).onClick()
        return false
    }
}
