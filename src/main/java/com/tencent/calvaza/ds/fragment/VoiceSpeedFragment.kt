/*
 * Shows a full-screen speech-speed picker for one book's text-to-speech playback. The page closes
 * when the user taps the empty area or the cancel image at the bottom. A chosen speed goes to a
 * background coroutine on the fragment's lifecycle scope. That coroutine first sets the speed on
 * the player service and then tells the registered speed watchers, both keyed by the same bookId.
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.tencent.calvaza.compose.ComposeFragment
import com.tencent.calvaza.compose.collectIsPressedAsStateForElink
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.album.PlayListType
import com.tencent.calvaza.ds.player.PlayItem
import com.tencent.calvaza.ds.player.ReactNativePlayerService
import com.tencent.calvaza.ds.view.SpeedSettingOp
import com.tencent.calvaza.lecture.TTSSpeedWatcher
import com.tencent.weread.qr.R
import com.tencent.calvaza.util.isSmallDevice
import kotlinx.coroutines.launch
import moai.core.watcher.Watchers

/**
 * bookId is the key both for the picker and for every speed update sent from this page.
 */
class VoiceSpeedFragment(
    val bookId: String,
    val item: PlayItem
) : ComposeFragment() {

    @Composable
    override fun PageContent() {
        // Small devices get half the side inset (34 dp against 68 dp), so the picker keeps more
        // usable width on narrow screens.
        val popPadding = when (isSmallDevice(context)) {
            true -> 34.dp
            else -> 68.dp
        }
        // The whole column is clickable with no ripple, so a tap anywhere outside the picker or
        // the cancel image dismisses the page.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .clickable(
                    interactionSource = MutableInteractionSource(),
                    indication = null
                ) {
                    popBackStack()
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // weight(1f) makes this box fill all the height left after the cancel image, which
            // keeps the picker centred in the free space.
            Box(
                modifier = Modifier
                    .padding(horizontal = popPadding)
                    .fillMaxWidth()
                    .weight(1f),
                contentAlignment = Alignment.Center
            ) {
                // The picker is opened for the tts list type with the same two nulls passed to
                // setSpeed below; the callback ignores its second argument.
                SpeedSettingOp(
                    this@VoiceSpeedFragment,
                    bookId,
                    PlayListType.tts,
                    null,
                    null
                ) { newSpeed, _ ->
                    lifecycleScope.launch(dispatcher.io) {
                        // The watcher call comes after setSpeed in the same coroutine, so if
                        // setSpeed throws, no watcher is told about the new speed.
                        ReactNativePlayerService.setSpeed(
                            PlayListType.tts,
                            null,
                            bookId,
                            null,
                            newSpeed,
                            false
                        )
                        Watchers.of(TTSSpeedWatcher::class.java)
                            .speedChange(bookId, newSpeed)
                    }
                }
            }

            // The source is remembered so its pressed state survives recomposition and can drive
            // the icon swap below.
            val privateProtectInteractionSource = remember {
                MutableInteractionSource()
            }
            val privateProtectIsPressAsState = privateProtectInteractionSource.collectIsPressedAsStateForElink()

            // While pressed the black icon variant is shown, and releasing restores the normal
            // one.
            Image(
                painter = painterResource(
                    id = if (privateProtectIsPressAsState.value)
                        R.drawable.icon_general_cancel_button_black
                    else
                        R.drawable.icon_general_cancel_button
                ),
                contentDescription = "logo",
                modifier = Modifier
                    .padding(bottom = 76.dp)
                    .width(60.dp)
                    .height(60.dp)
                    .clickable(privateProtectInteractionSource, null) {
                        popBackStack()
                    }
            )

        }
    }
}
