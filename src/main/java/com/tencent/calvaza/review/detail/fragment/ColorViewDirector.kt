/*
 * Wraps a View in a ViewDirector, always passing false as its second argument.
 */
package com.tencent.calvaza.review.detail.fragment

import android.view.View

class ColorViewDirector(view: View, colorIndex: Int)
    : ViewDirector(view, false)
