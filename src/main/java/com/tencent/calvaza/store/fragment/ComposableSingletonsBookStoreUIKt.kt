/*
 * Keeps composable lambdas for the book store UI as fields of one object, so each is built once
 * and every caller reuses the same instance. Each is wrapped by composableLambdaInstance and cast
 * to a plain function type, so callers pass a Composer and an Int after any argument of their own.
 * The first nine have empty bodies. The last two draw bold labels whose color follows a Boolean
 * and whose size comes from FontSizeManager.toFontSize with the current LocalFontSize.
 */
package com.tencent.calvaza.store.fragment

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tencent.calvaza.compose.LocalFontSize
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.weread.qr.R

/*
 * Shared composable lambdas of the book store UI.
 * lambda_10 is the "换一批" (reload) button content, lambda_11 the "查看全部" (view all) content;
 * both take whether the content is drawn on a dark background.
 */
@Suppress("UNCHECKED_CAST")
object ComposableSingletonsBookStoreUIKt {
    /**
     * The first argument is the key the Compose runtime uses to tell this lambda apart, and false
     * marks it as not tracked. Because the body is empty, composing this lambda or any of lambda_2
     * to lambda_9 emits nothing.
     */
    internal val lambda_1 = composableLambdaInstance(200322578, false) @Composable {
    } as Function2<Composer, Int, Unit>
    internal val lambda_2 = composableLambdaInstance(-1022821016, false) @Composable {
    } as Function2<Composer, Int, Unit>
    internal val lambda_3 = composableLambdaInstance(892553523, false) @Composable {
    } as Function2<Composer, Int, Unit>
    internal val lambda_4 = composableLambdaInstance(2013666031, false) @Composable {
    } as Function2<Composer, Int, Unit>
    internal val lambda_5 = composableLambdaInstance(175523781, false) @Composable {
    } as Function2<Composer, Int, Unit>
    internal val lambda_6 = composableLambdaInstance(231148112, false) @Composable {
    } as Function2<Composer, Int, Unit>
    internal val lambda_7 = composableLambdaInstance(-198856612, false) @Composable {
    } as Function2<Composer, Int, Unit>
    internal val lambda_8 = composableLambdaInstance(-781179854, false) @Composable {
    } as Function2<Composer, Int, Unit>
    internal val lambda_9 = composableLambdaInstance(1390762557, false) @Composable {
    } as Function2<Composer, Int, Unit>
    /**
     * The Function3 cast takes the Boolean first, then the Composer and the Int; true makes both
     * icon and text white, and false makes them black.
     */
    internal val lambda_10 = composableLambdaInstance(-1056120388, false) @Composable { paramColor: Boolean ->
        Image(
            painterResource(R.drawable.icon_general_reload),
            "换一批",
            modifier = Modifier
                .height(FontSizeManager.toFontSize(15, LocalFontSize.current).dp),
            colorFilter = ColorFilter.tint(if (paramColor) Color.White else Color.Black)
        )
        Text(
            "换一批",
            modifier = Modifier
                .padding(start = 4.dp, top = 4.dp, end = 0.dp, bottom = 6.dp),
            color = if (paramColor) Color.White else Color.Black,
            fontWeight = FontWeight.Bold,
            fontSize = FontSizeManager.toFontSize(15, LocalFontSize.current).sp
        )
    } as Function3<Boolean, Composer, Int, Unit>
    internal val lambda_11 = composableLambdaInstance(-795928833, false) @Composable { paramColor: Boolean ->
        Text(
            "查看全部",
            color = if (paramColor) Color.White else Color.Black,
            fontWeight = FontWeight.Bold,
            modifier = Modifier
                .padding(start = 0.dp, top = 4.dp, end = 0.dp, bottom = 6.dp),
            fontSize = FontSizeManager.toFontSize(15, LocalFontSize.current).sp
        )
    } as Function3<Boolean, Composer, Int, Unit>
}
