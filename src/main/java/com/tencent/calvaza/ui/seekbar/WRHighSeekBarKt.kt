/*
 * Anko-style builder that creates a WRHighSeekBar with the manager's context, runs the init block,
 * then adds it.
 */
package com.tencent.calvaza.ui.seekbar

import android.view.ViewManager

import org.jetbrains.anko.internals.AnkoInternals

inline fun ViewManager.wrHighSeekBar(init: WRHighSeekBar.() -> Unit): WRHighSeekBar {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val bar = WRHighSeekBar(context)
    bar.init()
    AnkoInternals.addView(this, bar)
    return bar
}
