/*
 * Receives the audio column sync stream, storing each item through the data source and reporting
 * the end, with or without an error, to the fragment's onSynFinished.
 */
package com.tencent.calvaza.profile.fragment

import com.tencent.calvaza.model.domain.AudioColumn

import rx.Subscriber

class AudioColumnSyncSubscriber(private val dataSource: AudioColumnDataSource) : Subscriber<AudioColumn>() {
    override fun onCompleted() {
        // Passes the fragment's mAudioColumnDataSource field, not the dataSource held here.
        dataSource.profileFragment.onSynFinished(dataSource.profileFragment.mAudioColumnDataSource)
    }

    override fun onError(throwable: Throwable) {
        dataSource.profileFragment.onSynFinished(dataSource.profileFragment.mAudioColumnDataSource, throwable)
    }

    override fun onNext(audioColumn: AudioColumn?) {
        dataSource.setAudioColumn(audioColumn)
    }
}
