/*
 * Shows a round avatar loaded from a URL, with its size taken from a Covers.Size whose dimensions
 * are divided by the display density to get dp. While the network image loads, a bundled default
 * drawable chosen to match that size is drawn in its place, inside the same clipped and bordered
 * box.
 */
package com.tencent.calvaza.reader.recommend.view

import android.graphics.drawable.Drawable
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.tencent.calvaza.compose.NetworkImage
import com.tencent.calvaza.imgloader.Covers
import com.tencent.weread.qr.R

@Composable
fun AvatarView(url: String, modifier: Modifier = Modifier, size: Covers.Size = Covers.Size.Avatar) {
    // Dividing by density turns pixel dimensions into dp; for example, 96 at density 2.0 becomes
    // 48.dp.
    val density = LocalView.current.context.resources.displayMetrics.density
    // The border's corner radius is half the height, so it follows the circle clip.
    val imageModifier = modifier
        .height((size.height() / density).dp)
        .width((size.width() / density).dp)
        .clip(CircleShape)
        .border(
            1.dp, Color.Black, RoundedCornerShape(((size.height() / density).dp) / 2)
        )
    // Any size other than the three listed falls back to the large default drawable.
    val defaultAvatarRes = when (size) {
        Covers.Size.AvatarSmall -> R.drawable.avatar_default_small
        Covers.Size.Avatar -> R.drawable.avatar_default_medium
        Covers.Size.AvatarExtraLarge -> R.drawable.avatar_default_extralarge
        else -> R.drawable.avatar_default_large
    }
    Box(
        modifier = imageModifier, contentAlignment = Alignment.TopStart
    ) {
        // The placeholder reuses imageModifier, so it repeats the caller's modifier, sizing, clip
        // and border inside the box.
        NetworkImage(
            url = url,
            modifier = Modifier.fillMaxSize(),
            loading = { _: Drawable? ->
                Image(
                    painter = painterResource(defaultAvatarRes),
                    contentDescription = "",
                    modifier = imageModifier,
                )
            }
        )
    }
}
