package com.tencent.calvaza.ui

import android.view.View
import kotlin.properties.ReadOnlyProperty
import com.tencent.calvaza.ui.base.bindAndSetOnClick as baseBindAndSetOnClick
import com.tencent.calvaza.ui.base.bindView as baseBindView

/**
 * The ui package's names for the view binders: they look views up exactly as the ui.base ones do
 * (the root given to WRKotlinKnife.bind first, then the target's own views).
 */
fun <V : View> Any.bindView(id: Int): ReadOnlyProperty<Any, V> = baseBindView(id)

@JvmName("bindViewOf")
fun <V : View> bindView(target: Any, id: Int): ReadOnlyProperty<Any, V> = target.baseBindView(id)

fun <V : View> Any.bindAndSetOnClick(id: Int, listener: View.OnClickListener): ReadOnlyProperty<Any, V> =
    baseBindAndSetOnClick(id, listener)

@JvmName("bindAndSetOnClickOf")
fun <V : View> bindAndSetOnClick(target: Any, id: Int, listener: View.OnClickListener): ReadOnlyProperty<Any, V> =
    target.baseBindAndSetOnClick(id, listener)
