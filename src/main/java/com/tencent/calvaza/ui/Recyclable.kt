package com.tencent.calvaza.ui

/**
 * The ui package's name for [com.tencent.calvaza.ui.base.Recyclable]: a view that implements it is
 * recycled by every list that recycles base Recyclables.
 */
interface Recyclable : com.tencent.calvaza.ui.base.Recyclable
