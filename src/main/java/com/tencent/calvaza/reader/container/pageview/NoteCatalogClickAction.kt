/*
 * A no-argument action whose invoke body has no statements, so calling it does nothing.
 */
package com.tencent.calvaza.reader.container.pageview

internal object NoteCatalogClickAction : () -> Unit {
    override fun invoke() {

    }
}
