/*
 * Exposes a Compose pressed state for an InteractionSource that turns true on a press and, after
 * the last press ends, turns false either after 200 ms (release) or at once (cancel). A
 * LaunchedEffect keyed on the source tracks outstanding presses and writes the remembered state;
 * the argument overload returns the same state.
 */
package com.tencent.calvaza.compose

import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun InteractionSource.collectIsPressedAsStateForElink(): State<Boolean> {
    val isPressed = remember { mutableStateOf(false) }

    // Keyed on the source, so a new source restarts collection with an empty press list while the
    // remembered value carries over.
    LaunchedEffect(this) {
        val pressInteractions = mutableListOf<PressInteraction.Press>()
        // True after a Release, false after a Cancel; it picks delayed or immediate clearing
        // below.
        var needCancelPress = true
        // Set to false once a clear is pending or done, so further interactions do not restart the
        // delay.
        var newValue: Boolean? = null
        var debounceJob: Job? = null
        this@collectIsPressedAsStateForElink.interactions.collect { interaction ->
            when (interaction) {
                is PressInteraction.Press -> {
                    pressInteractions.add(interaction)
                }

                is PressInteraction.Release -> {
                    needCancelPress = true
                    pressInteractions.remove(interaction.press)
                }

                is PressInteraction.Cancel -> {
                    needCancelPress = false
                    pressInteractions.remove(interaction.press)
                }
            }

            val checkNewValue = pressInteractions.isNotEmpty()

            // Only the pressed-to-empty edge is delayed; every other case cancels a pending clear
            // and writes the current value. Example: Release at t keeps true until t+200 ms unless
            // a Press arrives first.
            if (isPressed.value && !checkNewValue) {
                if (newValue != checkNewValue) {
                    debounceJob?.cancel()
                    newValue = checkNewValue
                    if (needCancelPress) {
                        debounceJob = launch {
                            delay(200L) // TODO 保持状态的时间
                            isPressed.value = false
                        }
                    } else {
                        isPressed.value = false
                    }
                }
            } else {
                debounceJob?.cancel()
                newValue = null
                isPressed.value = checkNewValue
            }
        }
    }

    return isPressed
}

/**
 * The same pressed state for callers that pass the source as an argument.
 */
@Composable
@JvmName("collectIsPressedAsStateForElinkOf")
fun collectIsPressedAsStateForElink(interactionSource: InteractionSource): State<Boolean> =
    interactionSource.collectIsPressedAsStateForElink()
