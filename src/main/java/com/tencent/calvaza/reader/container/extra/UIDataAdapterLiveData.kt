package com.tencent.calvaza.reader.container.extra

import android.database.DataSetObserver
import androidx.lifecycle.MutableLiveData

/**
 * Hands a [BaseUIDataAdapter]'s content out as LiveData (the form the reader's actions give now):
 * while observed it follows the adapter's notifyChanged, reading its value with [read]. It holds
 * the adapter strongly, so an adapter kept elsewhere only weakly lives as long as this LiveData.
 */
class UIDataAdapterLiveData<T>(private val adapter: BaseUIDataAdapter<*, *>,
                               private val read: () -> T?) : MutableLiveData<T>() {
    private val observer = object : DataSetObserver() {
        override fun onChanged() {
            value = read()
        }
    }

    override fun onActive() {
        adapter.registerObserver(observer)
        // Data loaded before the first observer came is handed over at once.
        read()?.let { value = it }
    }

    override fun onInactive() {
        adapter.unregisterObserver(observer)
    }
}
