/*
 * Shows a full-screen page with a time-off settings panel centred in the space above a cancel
 * image. A tap on the cancel image or on any empty part of the page pops the back stack. The panel
 * gets the book id, the play item, and two shared values: WHPlayerFragment.mTimeOffInfoFlow and
 * PlayStatus.mCurrentPlayStatus. The page's only layout decision is its horizontal padding, which
 * depends on the device size.
 */
package com.tencent.calvaza.ds.fragment

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.tencent.calvaza.compose.ComposeFragment
import com.tencent.calvaza.compose.collectIsPressedAsStateForElink
import com.tencent.calvaza.ds.player.PlayItem
import com.tencent.calvaza.ds.view.TimeOffSettingOp
import com.tencent.calvaza.util.isSmallDevice
import com.tencent.weread.qr.R

class TimeOffFragment(val bookId: String,  val item: PlayItem) : ComposeFragment() {

    @Composable
    override fun PageContent() {
        // The horizontal padding is 68.dp, and it is halved to 34.dp when isSmallDevice reports a
        // small screen.
        var padding = 68.dp
        if (isSmallDevice(context)) {
            padding = 34.dp
        }
        // With no indication, a tap on empty space closes the page without any visual ripple.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .clickable(
                    indication = null,
                    interactionSource = MutableInteractionSource(),
                ) { popBackStack() },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // weight(1f) gives this box all the height left after the cancel image, so the panel
            // is centred in that remaining area.
            Box(
                modifier = Modifier
                    .padding(horizontal = padding)
                    .fillMaxWidth()
                    .weight(1f), contentAlignment = Alignment.Center
            ) {
                TimeOffSettingOp(bookId, item, WHPlayerFragment.mTimeOffInfoFlow, PlayStatus.mCurrentPlayStatus)
            }
            // The interaction source is remembered so the pressed state survives recomposition.
            // While the image is held, the black cancel drawable is shown.
            val interactionSource = remember { MutableInteractionSource() }
            val isPressed by interactionSource.collectIsPressedAsStateForElink()
            Image(
                painter = painterResource(if (isPressed) R.drawable.icon_general_cancel_button_black else R.drawable.icon_general_cancel_button),
                contentDescription = "logo",
                modifier = Modifier
                    .padding(bottom = 76.dp)
                    .width(60.dp)
                    .height(60.dp)
                    .clickable(interactionSource = interactionSource, indication = null) {
                        // The image has its own clickable, so it handles the tap itself and closes
                        // the page just as a tap outside the panel does.
                        popBackStack()
                    }
            )
        }
    }

}
