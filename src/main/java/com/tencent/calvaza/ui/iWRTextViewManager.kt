package com.tencent.calvaza.ui

/**
 * The ui package's name for [com.tencent.calvaza.ui.base.iWRTextViewManager].
 */
@Suppress("ClassName")
interface iWRTextViewManager : com.tencent.calvaza.ui.base.iWRTextViewManager
