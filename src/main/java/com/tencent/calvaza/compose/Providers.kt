/*
 * Wraps content in two composition locals: a font size and a screen size. The font size is held in
 * Compose state and updated by a listener registered with FontSizeManager. Each change writes the
 * state, which recomposes the provider and provides the new value. The listener is removed when
 * the provider leaves composition.
 */
package com.tencent.calvaza.compose

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.fontsize.OnFontSizeChangeListener

// 屏幕尺寸
val LocalScreenSize = staticCompositionLocalOf { ScreenSize(type = ScreenType.Normal, width = 0.dp, height = 0.dp) }
// 字体大小
val LocalFontSize = staticCompositionLocalOf { FontSizeManager.getCurrentFontSize() }

// 字体大小监听
@Composable
fun FontSizeProvider(
    Content: @Composable () -> Unit
) {
    // Remember keeps the same state across recompositions, so the manager is read only on first
    // composition.
    val state = remember {
        mutableStateOf(FontSizeManager.getCurrentFontSize())
    }
    // The constant key runs the effect once each time the provider enters composition, so
    // recomposition does not add the listener again.
    DisposableEffect("") {
        val listener = object : OnFontSizeChangeListener {
            override fun onFontSizeChange(current: Int, new: Int) {
                state.value = new
            }
        }

        FontSizeManager.addFontSizeChangeListener(listener)
        onDispose {
            FontSizeManager.removeFontSizeChangeListener(listener)
        }
    }
    // LocalFontSize is a static local, so a new value recomposes all of Content.
    CompositionLocalProvider(LocalFontSize provides state.value) {
        Content()
    }
}

// 按可用宽度提供屏幕尺寸类型
@Composable
fun ScreenSizeProvider(
    Content: @Composable () -> Unit
) {
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        val width = maxWidth
        val height = maxHeight
        val screenSize: ScreenSize = when {
            // For example, a width of 360dp gives Small, 408dp gives Normal and 702dp gives Large.
            width < 408.dp -> {
                ScreenSize(ScreenType.Small, width, height)
            }
            width >= 702.dp -> {
                ScreenSize(ScreenType.Large, width, height)
            }
            else -> {
                ScreenSize(ScreenType.Normal, width, height)
            }
        }

        CompositionLocalProvider(LocalScreenSize provides screenSize) {
            Content()
        }
    }
}
