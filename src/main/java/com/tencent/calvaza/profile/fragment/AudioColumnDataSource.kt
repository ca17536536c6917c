/*
 * Holds the profile's audio column. sync binds a one-item stream to AudioColumnSyncSubscriber,
 * which stores the item through setAudioColumn and then reports completion to the fragment.
 */
package com.tencent.calvaza.profile.fragment

import com.tencent.calvaza.model.domain.AudioColumn
import com.tencent.calvaza.profile.model.ProfileDataSource

import rx.Observable

class AudioColumnDataSource(val profileFragment: ProfileFragment, dataSource: AudioColumn?) : ProfileDataSource<AudioColumn>(dataSource) {

    /**
     * A null input leaves the current data as it is, so a null emission never clears the column.
     */
    internal fun setAudioColumn(audioColumn: AudioColumn?) {
        if (audioColumn != null) {
            data = audioColumn
        }
    }

    override fun sync() {
        profileFragment.bindObservable(getDataFromDB(), AudioColumnSyncSubscriber(this))
    }

    override fun getDataFromDB(): Observable<AudioColumn> {
        // Emits a single null, so a sync ends with onNext(null), which setAudioColumn ignores, and
        // then onCompleted.
        return Observable.just(null)
    }

    override fun isEmpty(): Boolean {
        return data == null
    }

    override fun refreshDataFromFuture() {
        val audioColumn = dataFuture?.get()
        setAudioColumn(audioColumn)
        // isLoaded turns true even when the future yields null.
        isLoaded = true
    }
}
