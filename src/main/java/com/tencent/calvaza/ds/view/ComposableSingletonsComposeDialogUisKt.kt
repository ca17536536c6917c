/*
 * Holds three composable lambdas as shared singleton fields. One draws SpeedBackgroundLayer, and
 * the other two lay out count items whose offsets start at zero and grow by step, passing each
 * item its index and itemSize.
 */
package com.tencent.calvaza.ds.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object ComposableSingletonsComposeDialogUisKt {
    internal val lambda_1: Function2<Composer, Int, Unit> =
            composableLambdaInstance(
            -920180151, false, @Composable {
        SpeedBackgroundLayer()
    }) as Function2<Composer, Int, Unit>

    // 依次排列 count 个 SpeedItem，每项的偏移量递增 step
    internal val lambda_2: Function5<Dp, Int, Dp, Composer, Int, Unit> = composableLambdaInstance(
            896492766, false, @Composable { step: Dp, count: Int, itemSize: Dp ->
        var offset: Dp = 0.dp
        // With count 3 and step 40.dp, the items get offsets 0, 40 and 80.dp; a count of zero or
        // less draws nothing.
        for (index in 0 until count) {
            SpeedItem(index, false, offset, itemSize, step, count)
            offset = offset + step
        }
    }) as Function5<Dp, Int, Dp, Composer, Int, Unit>

    // 依次排列 count 个 ProxyTimeOffItem，每项的偏移量递增 step
    internal val lambda_3: Function5<Dp, Int, Dp, Composer, Int, Unit> = composableLambdaInstance(
            -966112507, false, @Composable { step: Dp, count: Int, itemSize: Dp ->
        var offset: Dp = 0.dp
        for (index in 0 until count) {
            // Unlike lambda_2, this passes step last and no count, and fixes the fifth argument to
            // false.
            ProxyTimeOffItem(index, false, offset, itemSize, false, step)
            offset = offset + step
        }
    }) as Function5<Dp, Int, Dp, Composer, Int, Unit>

}
