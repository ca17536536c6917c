/*
 * Gets the ViewModelStore from the owner producer, calling it anew on each invoke rather than
 * caching the store.
 */
package com.tencent.calvaza.reader.recommend

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProducer(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
