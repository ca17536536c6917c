/*
 * Creates a new inject implementation tied to this provider's fragment on each call.
 */
package com.tencent.calvaza.comic

class ComicFragmentImpProvider(val fragment: ComicFragment) : () -> ComicFragmentInjectImpl {

    override fun invoke(): ComicFragmentInjectImpl = ComicFragmentInjectImpl(this)

}
