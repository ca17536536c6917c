/*
 * One load outcome: the state plus a bitmap on success or a failure drawable.
 */
package com.tencent.calvaza.compose

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

data class NetworkImageLoadResult(
    val state: NetworkImageLoadState = NetworkImageLoadState.Loading,
    val drawable: Drawable? = null,
    val bitmap: Bitmap? = null
)
