/*
 * Bundles a PageView with start and end integers into one immutable value, and nothing checks
 * their order.
 */
package com.tencent.calvaza.reader.container.popwindow

import androidx.compose.runtime.internal.StabilityInferred

import com.tencent.calvaza.reader.container.pageview.PageView

@StabilityInferred(parameters = 0)
class PwContext(val pageView: PageView, val start: Int, val end: Int)
