/*
 * Lays out a Column that moves by pages. It stores its measured height in the shared
 * PageScrollState and scrolls through that state's ScrollState. Each delta reported by
 * disallowScrollAndFling becomes a pageDown or pageUp call, which launches scrollBy in the state's
 * scope.
 */
package com.tencent.calvaza.compose

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import kotlinx.coroutines.launch

@Composable
fun PageColumn(
	listState: PageScrollState,
	modifier: Modifier = Modifier,
	verticalArrangement: Arrangement.Vertical = Arrangement.Top,
	horizontalAlignment: Alignment.Horizontal = Alignment.Start,
	content: @Composable ColumnScope.() -> Unit,
) {
	// onGloballyPositioned comes before verticalScroll, so the height it reports is the visible
	// viewport rather than the full content.
	Column(modifier = modifier
		.onGloballyPositioned{ coordinates ->
			// 布局完成后获取高度
			listState.pageHeight = coordinates.size.height;
		}
		.verticalScroll(listState.state)
		.disallowScrollAndFling { delta ->
			if (delta < 0) {
				// A negative delta pages down and a positive one pages up; a zero delta does
				// nothing.
				listState.pageDown()
			} else if (delta > 0) {
				listState.pageUp()
			}
		},
		verticalArrangement = verticalArrangement,
		horizontalAlignment = horizontalAlignment,
		content = content
	)
}

fun PageScrollState.isBottom() = state.value >= state.maxValue

fun PageScrollState.isTop() = state.value <= 0

fun PageScrollState.pageDown() {
	this.scope.launch {
		this@pageDown.scope.launch {
			// With pageHeight 1000 and the default multiplier 0.75, each call scrolls 750 px, so
			// some content stays on screen.
			val height = this@pageDown.pageHeight * this@pageDown.offsetMultiplier
			this@pageDown.state.scrollBy(height)
		}
	}
}

fun PageScrollState.pageUp() {
	this.scope.launch {
		this@pageUp.scope.launch {
			val height = this@pageUp.pageHeight * this@pageUp.offsetMultiplier
			this@pageUp.state.scrollBy(-height)
		}
	}
}
