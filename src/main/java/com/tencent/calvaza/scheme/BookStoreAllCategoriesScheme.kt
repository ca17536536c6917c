/*
 * A React Native scheme whose handleHasAccount does nothing. It keeps the store type it is given,
 * and with no account it returns no intent.
 */
package com.tencent.calvaza.scheme

import android.content.Context
import com.tencent.calvaza.fragment.base.TransitionType
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment

class BookStoreAllCategoriesScheme(context: Context,
                                   fragment: CalvaZaFragment?,
                                   type: TransitionType,
                                   storeType: Int)
    : ReactNativeScheme(context, fragment, type) {
    private val storeType: Int

    protected override fun handleHasAccount() {
    }

    init {
        this.storeType = storeType
    }
}
