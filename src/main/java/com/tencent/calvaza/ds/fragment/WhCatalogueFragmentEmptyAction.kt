/*
 * A suspend hook whose empty body makes calling it a no-op.
 */
package com.tencent.calvaza.ds.fragment

internal suspend fun WhCatalogueFragment.emptyCatalogueAction() {
}
