/*
 * Last-page hooks whose defaults skip preloading and hand back a LiveData holding null.
 */
package com.tencent.calvaza.reader.container.extra

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tencent.calvaza.book.domain.ShareProgressData

interface LastPageAction {

    fun preloadProgressInfoIfNeed() {}

    fun getShareProgressData(): LiveData<ShareProgressData> {
        return MutableLiveData<ShareProgressData>(null)
    }
}
