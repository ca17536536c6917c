/*
 * Delegates to getElapsedAndDuration on the given play item with progress.
 */
package com.tencent.calvaza.audio.view

import com.tencent.calvaza.ds.player.PlayItemWithProgress

internal suspend inline fun loadProgressValue(progress: PlayItemWithProgress) = progress.getElapsedAndDuration()
