package com.tencent.calvaza

import com.tencent.calvaza.fragment.wereadfragment.CalvazaFragmentInjectFactory
import com.tencent.calvaza.fragment.wereadfragment.CalvazaFragmentInjectInterface

class CalvazaFragmentInjectFactoryImpl : CalvazaFragmentInjectFactory() {
    /**
     * Builds a new CalvazaFragmentInjectImpl on every call, so this factory never hands out the
     * same instance twice.
     */
    override fun createCalvazaFragmentInject(): CalvazaFragmentInjectInterface {
        return CalvazaFragmentInjectImpl()
    }
}
