/*
 * Loads a track's STT model on a background coroutine and publishes the result through a state
 * flow. modelFlow starts as Loading with no model. reFetch cancels any load in progress, asks
 * TrackSTTService to fetch the track, then reads the model back and publishes it as Synced.
 */
package com.tencent.calvaza.weHear.lyrics.domain

import com.qmuiteam.compose.core.helper.LogTag
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.util.DataLoadResult
import com.tencent.calvaza.util.LoadState
import com.tencent.calvaza.weHear.lyrics.entity.TrackSTTModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

class SttLiveDataLoader(
    val scope: CoroutineScope,
    val albumId: String,
    val trackId: String
) :LogTag {

    private fun String.paragraphEndInfo(start: Int): Pair<Int, String> {
        val dIndex = indexOf("\n", start)
        val char2 = if (start in 1 until dIndex) {
            val char = this.substring(dIndex - 1, dIndex)
            if (char == "\r") {
                (dIndex - 1) to "\r\n"
            } else {
                dIndex to "\n"
            }
        } else {
            dIndex to "\n"
        }
        return char2
    }

    private var loadJob:Job? = null

    /**
     * Observers see Loading with a null model until a fetch succeeds.
     */
    val modelFlow = MutableStateFlow(DataLoadResult<TrackSTTModel>(LoadState.Loading,null as TrackSTTModel?))

    private fun updateValue(ret:DataLoadResult<TrackSTTModel>) {
        modelFlow.value = ret
    }

    /**
     * Cancelling first means only the latest request can publish. A null model or a thrown error
     * leaves the flow unchanged, and errors are only logged.
     */
    fun reFetch() {
        loadJob?.cancel()
        loadJob = scope.launch(Dispatchers.IO) {
            //强制刷新
            try {
                TrackSTTService.fetchTrackSTT(trackId)
                val model = TrackSTTService.trackSTTModel(trackId)
                model?.let {
                    updateValue(DataLoadResult(LoadState.Synced,it))
                }
            }catch (e:Throwable){
                ELog.e(TAG,"fetchTrackSTT track stt failed.",e)
            }
        }
    }

    fun reload() {
        loadJob?.cancel()
    }

    init {
        reload()
    }
}
