/*
 * After each layout of the list, enables the prev button unless the list is at its top. It enables
 * the next button unless isBottom reports the bottom, using a 20dp threshold converted to pixels
 * through the view.
 */
package com.tencent.calvaza.store.fragment

import android.view.View

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates

import com.qmuiteam.qmui.kotlin.dip
import com.tencent.calvaza.compose.isBottom
import com.tencent.calvaza.compose.isTop

internal class BookStoreCategoryPopupEnabledUpdater(
    private val isPrevEnabled: MutableState<Boolean>,
    private val listState: LazyListState,
    private val isNextEnabled: MutableState<Boolean>,
    private val view: View,
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        isPrevEnabled.value = !listState.isTop()
        isNextEnabled.value = !listState.isBottom(view.dip(20))
    }
}
