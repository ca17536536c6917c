/*
 * Base AndroidViewModel that collects Rx subscriptions from subclasses into one
 * CompositeSubscription and unsubscribes them all when the ViewModel is cleared.
 */
package com.tencent.calvaza.viewModel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import rx.Subscription
import rx.subscriptions.CompositeSubscription

open class BaseViewModel(application: Application): AndroidViewModel(application) {

    private var subscriptions = CompositeSubscription()

    protected fun addSubscription(subscription: Subscription){
        subscriptions.add(subscription)
    }

    override fun onCleared() {
        super.onCleared()
        // clear() unsubscribes and removes every subscription while leaving the composite itself
        // usable.
        subscriptions.clear()
    }
}
