/*
 * Shows an image fetched by URL in Compose, keeping the load outcome in remembered state that a
 * loader callback updates. Each change of url starts a fresh load, and failures retry recursively
 * until the retry budget is used up. Only then is the failure recorded. Composition branches on
 * the recorded state to draw the bitmap, a failure slot or a loading slot.
 */
package com.tencent.calvaza.compose

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalView
import com.tencent.calvaza.imgloader.BitmapTarget
import com.tencent.calvaza.imgloader.WRImgLoader

@Composable
fun NetworkImage(
    url: String,
    modifier: Modifier = Modifier,
    retryCount: Int = 0,
    contentScale: ContentScale = ContentScale.Fit,
    alignment: Alignment = Alignment.Center,
    loadFailed: @Composable ((Drawable?) -> Unit)? = null,
    loadSuccess: @Composable (() -> Unit)? = null,
    // Drawn until the image is there (a placeholder); also after a failure when loadFailed is null.
    loading: @Composable ((Drawable?) -> Unit)? = null,
    // Told once the image is shown (not a composable: e.g. flips a state that hides a fallback).
    onSuccess: (() -> Unit)? = null
) {
    val context = LocalView.current.context
    // Starts as Loading through NetworkImageLoadResult's defaults; not keyed on url, so a previous
    // result stays until the new load reports.
    val bitmapLoadState = remember { mutableStateOf(NetworkImageLoadResult()) }
    // Keyed only on url, so recomposition or a changed retryCount does not restart the load.
    LaunchedEffect(url) {
        context.loadUrlWithRemainRetryCount(
            url, bitmapLoadState, retryCount)
    }
    // While loading only the loading placeholder (if any) is drawn, so the image takes no space
    // until it succeeds or fails.
    bitmapLoadState.value.run {
        when(state) {
            NetworkImageLoadState.Success -> {
                bitmap?.let {
                    Image(
                        bitmap = it.asImageBitmap(),
                        contentDescription = "",
                        modifier = modifier,
                        alignment = alignment,
                        contentScale = contentScale
                    )
                }

                loadSuccess?.invoke()
                // SideEffect runs after every composition that reaches this branch, not only the
                // first one in Success.
                if (onSuccess != null) {
                    SideEffect { onSuccess() }
                }
            }
            NetworkImageLoadState.Failed -> {
                // Without loadFailed, the loading slot doubles as the failure view and receives
                // the loader's failure drawable.
                if (loadFailed != null) loadFailed(drawable) else loading?.invoke(drawable)
            }
            else -> {
                loading?.invoke(null)
            }
        }
    }
}

private fun Context.loadUrlWithRemainRetryCount(
    url: String,
    bitmapLoadState: MutableState<NetworkImageLoadResult>,
    remainRetryCount: Int
) {
    WRImgLoader.getOriginal(this, url).into(object : BitmapTarget(){

        override fun renderBitmap(bitmap: Bitmap) {
            bitmapLoadState.value = NetworkImageLoadResult(
                state = NetworkImageLoadState.Success,
                bitmap = bitmap
            )
        }

        // Loader placeholders are ignored; the Loading state alone decides what shows before
        // success.
        override fun renderPlaceHolder(placeHolder: Drawable?) {

        }

        // With retryCount 2, the calls run with 2, 1 and 0 remaining, so three failures occur
        // before Failed is published.
        override fun onLoadFailed(placeHolder: Drawable?) {
            super.onLoadFailed(placeHolder)
            if (remainRetryCount > 0) {
                loadUrlWithRemainRetryCount(url, bitmapLoadState, remainRetryCount - 1)
            } else {
                bitmapLoadState.value = NetworkImageLoadResult(
                    state = NetworkImageLoadState.Failed,
                    drawable = placeHolder
                )
            }
        }
    })
}
