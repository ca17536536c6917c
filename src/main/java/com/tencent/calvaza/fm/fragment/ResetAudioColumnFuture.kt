/*
 * Supplies the initial AudioColumn for a WRFuture: the given column, or a new empty AudioColumn
 * when that is null, so init never returns null.
 */
package com.tencent.calvaza.fm.fragment

import com.tencent.calvaza.model.domain.AudioColumn
import com.tencent.calvaza.ui.WRFuture

class ResetAudioColumnFuture(audioColumn: AudioColumn?) : WRFuture<AudioColumn>() {

    private val audioColumn: AudioColumn? = audioColumn

    override fun init(): AudioColumn {
        return audioColumn ?: AudioColumn()
    }

}
