/*
 * Keeps three shared composable lambdas for the book store view, each built once as a field of
 * this object. All three have empty bodies, so composing any of them emits nothing.
 */
package com.tencent.calvaza.store.fragment

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

@Suppress("UNCHECKED_CAST")
object ComposableSingletonsBookStoreViewKt {
    internal val lambda_1 = composableLambdaInstance(-1068030729, false) @Composable {
    } as Function2<Composer, Int, Unit>
    internal val lambda_2 = composableLambdaInstance(1602744929, false) @Composable {
    } as Function2<Composer, Int, Unit>
    internal val lambda_3 = composableLambdaInstance(1728846070, false) @Composable {
    } as Function2<Composer, Int, Unit>
}
