package com.tencent.calvaza.fragment.wereadfragment

/**
 * Makes the inject object each CalvaZaFragment delegates its lifecycle hooks to. The base factory
 * hands out the plain DefaultCalvazaFragmentInject; the app installs a subclass
 * (CalvazaFragmentInjectFactoryImpl) in CalvaZaFragment.calvazaFragmentInjectFactory to add its
 * own behaviour. Each call makes a new object: one per fragment.
 */
open class CalvazaFragmentInjectFactory {
    open fun createCalvazaFragmentInject(): CalvazaFragmentInjectInterface {
        return DefaultCalvazaFragmentInject()
    }
}
