package com.tencent.calvaza.reader.container.catalog.note

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Hands the first value [liveData] delivers to [block], then stops observing (observeForever
 * without an owner, removed after that one value).
 */
class ObserveOnceObserver<T>(private val liveData: LiveData<T>, private val block: (T) -> Unit) : Observer<T> {
    override fun onChanged(value: T) {
        liveData.removeObserver(this)
        block(value)
    }
}
