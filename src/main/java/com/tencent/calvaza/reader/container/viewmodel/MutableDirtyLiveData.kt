/*
 * LiveData with flags for pending reloads and recycling, plus the page and chapter keys it serves.
 */
package com.tencent.calvaza.reader.container.viewmodel

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.MutableLiveData

@StabilityInferred(parameters = 0)
class MutableDirtyLiveData<T> : MutableLiveData<T>() {
    var dirty = true
    var clearCache = false
    var pageNum = -1
    var chapterUid = -1
}
