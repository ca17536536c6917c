/*
 * A constraint layout that only hands its context to the parent class.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context

import com.tencent.calvaza.ui._QMUIConstraintLayout

class ReaderTopBookmarkItemContainer(context: Context) : _QMUIConstraintLayout(context)
