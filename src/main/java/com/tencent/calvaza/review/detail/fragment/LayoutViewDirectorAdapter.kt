/*
 * Creates row views by inflating the layout a subclass maps each view type to, with the parent
 * supplying layout params without being attached.
 */
package com.tencent.calvaza.review.detail.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class LayoutViewDirectorAdapter<T: ViewDirector>(private val context: Context): ViewDirectorAdapter<T>(){
    override fun onCreateView(parent: ViewGroup, viewType: Int): View {
        return LayoutInflater.from(context).inflate(getLayoutId(viewType), parent, false)
    }

    abstract fun getLayoutId(viewType: Int): Int
}
