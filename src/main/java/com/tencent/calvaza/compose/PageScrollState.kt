/*
 * Holds what PageColumn shares: scroll position, launch scope, measured height and page-step
 * fraction.
 */
package com.tencent.calvaza.compose

import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.CoroutineScope

class PageScrollState(
	val state: ScrollState,
	val scope: CoroutineScope,
	var pageHeight: Int,
	var offsetMultiplier: Float = 0.75f,
)
