/*
 * Resolves a ViewModelStore lazily: each invoke calls the owner producer again and returns that
 * owner's store.
 */
package com.tencent.calvaza.me.eink

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelsStoreProvider (private val ownerProducer: () -> ViewModelStoreOwner) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return ownerProducer().viewModelStore
    }
}
