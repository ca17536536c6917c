/*
 * Composable callable object that draws a SpeedBackgroundLayer with a fixed 9 dp argument.
 */
package com.tencent.calvaza.reader.container.settingtable

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.tencent.calvaza.ds.view.SpeedBackgroundLayer

internal object AutoReadSettingTableLambda1 {

    @Composable
    operator fun invoke() {
        SpeedBackgroundLayer(9.dp)
    }
}
