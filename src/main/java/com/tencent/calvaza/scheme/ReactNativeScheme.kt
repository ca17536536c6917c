/*
 * Base for React Native schemes that makes the no-account case return a null intent, leaving the
 * account case to subclasses.
 */
package com.tencent.calvaza.scheme

import android.content.Context
import android.content.Intent
import com.tencent.calvaza.fragment.base.TransitionType
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment

abstract class ReactNativeScheme(context: Context, calvaZaFragment: CalvaZaFragment?, transitionType: TransitionType) :
        Scheme(context, calvaZaFragment, transitionType) {

    protected override fun intentWhenNoAccount(): Intent? {
        return null
    }
}
