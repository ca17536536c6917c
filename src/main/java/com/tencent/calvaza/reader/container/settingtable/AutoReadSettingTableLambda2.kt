/*
 * Composable callable object that draws count SpeedItems from index 0 upward, each shifted by
 * itemWidth, so with itemWidth 20 dp the item at index 2 gets a left padding of 40 dp.
 */
package com.tencent.calvaza.reader.container.settingtable

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.tencent.calvaza.ds.view.SpeedItem

internal object AutoReadSettingTableLambda2 {

    @Composable
    operator fun invoke(itemWidth: Dp, count: Int, stepWidth: Dp) {
        var leftPadding = 0.dp
        for (index in 0 until count) {
            SpeedItem(index, true, leftPadding, stepWidth, itemWidth, count)
            // each item starts where the previous one ended
            leftPadding += itemWidth
        }
    }
}
