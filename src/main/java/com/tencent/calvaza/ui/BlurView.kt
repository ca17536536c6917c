package com.tencent.calvaza.ui

import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

/**
 * Lets a BlurView be added inside an Anko layout DSL with no theme override.
 */
inline fun ViewManager.blurView(init: BlurView.() -> Unit): BlurView = ankoView({ BlurView(it) }, 0, init)
