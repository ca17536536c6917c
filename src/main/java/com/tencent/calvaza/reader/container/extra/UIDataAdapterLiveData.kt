package com.tencent.calvaza.reader.container.extra

import android.database.DataSetObserver
import android.util.SparseArray
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.lang.ref.WeakReference

/**
 * Hands a [BaseUIDataAdapter]'s content out as LiveData (the form the reader's actions give now):
 * while observed it follows the adapter's notifyChanged, reading its value with [read]. It holds
 * the adapter strongly, so an adapter kept elsewhere only weakly lives as long as this LiveData.
 */
class UIDataAdapterLiveData<T>(val adapter: BaseUIDataAdapter<*, *>,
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

/**
 * One [UIDataAdapterLiveData] per key (a page or a chapter) and adapter while someone holds it, so a caller that
 * binds again (removes its observer, then observes) gets the LiveData it already observes. Held weakly, like the
 * adapters.
 */
class UIDataAdapterLiveDataCache<T> {
    private val liveData = SparseArray<WeakReference<UIDataAdapterLiveData<T>>>()

    @Synchronized
    fun get(key: Int, adapter: BaseUIDataAdapter<*, *>, read: () -> T?): LiveData<T> =
            liveData.get(key)?.get()?.takeIf { it.adapter === adapter }
                    ?: UIDataAdapterLiveData(adapter, read).also { liveData.put(key, WeakReference(it)) }
}
