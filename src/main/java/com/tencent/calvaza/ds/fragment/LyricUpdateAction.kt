/*
 * Puts the lyric, or an empty string when it is null, into the fragment's lyric view and clears
 * the second lyric view.
 */
package com.tencent.calvaza.ds.fragment

internal class LyricUpdateAction(private val fragment: WHPlayerFragment, private val lyric: String?) : () -> Unit {
    override fun invoke() {
        fragment.lyricView.text = lyric ?: ""
        fragment.secondLyricView.text = ""
    }
}
