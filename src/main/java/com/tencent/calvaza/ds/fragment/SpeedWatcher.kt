/*
 * Updates the speed label on the main thread and rotates the speed view, but only for changes to
 * the fragment's current book.
 */
package com.tencent.calvaza.ds.fragment

import com.tencent.calvaza.ds.coroutines.runOnMain
import com.tencent.calvaza.lecture.TTSSpeedWatcher

class SpeedWatcher(private val fragment: WHPlayerFragment) : TTSSpeedWatcher {
    override fun speedChange(bookId: String, index: Float) {
        if (bookId == fragment.bookId) {
            runOnMain {
                // %.1f rounds to one decimal, so 1.25 shows as 1.3. The separator follows the
                // default locale.
                fragment.speedText.text = "语速 ${String.format("%.1f", index)}x"
                fragment.rotationSpeedFrontView(index)
            }
        }
    }
}
