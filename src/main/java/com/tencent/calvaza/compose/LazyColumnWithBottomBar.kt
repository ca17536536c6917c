/*
 * Builds a screen around a LazyColumn: an optional title bar, caller content above and below the
 * list, an optional overlay on the list, an optional screen bar, and a pager bar with a back
 * button. Paging goes through listType, which both the fling handler and the pager's previous/next
 * clicks call with the same list state and coroutine scope. The list's layout callback writes two
 * remembered flags that the pager bar reads to enable its buttons.
 */
package com.tencent.calvaza.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned

@Composable
fun LazyColumnWithBottomBar(
	title: String,
	onBack: () -> Unit,
	state: @Composable() () -> LazyListState? = { null },
	listType: ListPageTurnType = FixedListType,
	contentAboveLazyColumn: (@Composable() (ColumnScope.() -> Unit))? = null,
	contentUnderLazyColumn: (@Composable() (ColumnScope.() -> Unit))? = null,
	overlayView: (@Composable() (BoxScope.() -> Unit))? = null,
	// A bar of the screen's own above the pager bar (e.g. action buttons), under the list.
	bottomBar: (@Composable() (ColumnScope.() -> Unit))? = null,
	content: LazyListScope.() -> Unit = {}
) {
	ScreenSizeProvider {
		FontSizeProvider {
			Column(
				modifier = Modifier,
				verticalArrangement = Arrangement.Top,
				horizontalAlignment = Alignment.Start
			) {
				// The state lambda's default returns null, so the list falls back to a remembered
				// state unless the caller supplies one.
				val listState = state() ?: rememberLazyListState()
				val coroutineScope = rememberCoroutineScope()
				// Both flags start false, so the pager buttons stay disabled until the list has
				// been positioned once.
				val isPrevEnabled = remember { mutableStateOf(false) }
				val isNextEnabled = remember { mutableStateOf(false) }

				// A blank or empty title omits the top bar entirely.
				if (title.isNotBlank()) {
					TopBarText(text = title)
				}

				contentAboveLazyColumn?.invoke(this)

				// weight(1f) gives the list area whatever height the other column children leave.
				Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.TopStart) {
					Modifier.fillMaxWidth().fillMaxHeight()
						// Scroll gestures turn pages instead of scrolling the list freely
						.disallowScrollAndFling(onFling = {
							if (it < 0) listType.pageDown(listState, coroutineScope)
							else if (it > 0) listType.pageUp(listState, coroutineScope)
						})
						.onGloballyPositioned(remember(isPrevEnabled, listState, isNextEnabled) {
							{ _: LayoutCoordinates ->
								isPrevEnabled.value = listState.isTop().not()
								// Each layout placement recomputes both flags from listState, and
								// writing them recomposes the pager bar.
								isNextEnabled.value = listState.isBottom().not()
							}
						})
						.run {
							LazyColumn(
								modifier = this,
								state = listState,
								content = { content() }
							)
						}
					// Invoked after the list inside the Box, so the overlay draws on top of it.
					overlayView?.invoke(this)
				}

				contentUnderLazyColumn?.invoke(this)

				bottomBar?.invoke(this)

				// A negative fling calls pageDown and a positive one pageUp, matching the next and
				// previous buttons here; a zero fling does nothing.
				BottomBarWithPager(
					isPrevEnabled = isPrevEnabled.value,
					isNextEnabled = isNextEnabled.value,
					onPrevClick = { listType.pageUp(listState, coroutineScope) },
					onNextClick = { listType.pageDown(listState, coroutineScope) },
					leftContent = {
						val onClick = remember(onBack) {
							{ onBack() }
						}
						BackButton(onClick = onClick)
					}
				)
			}
		}
	}
}
