/*
 * A private callback that accepts an optional string and does nothing.
 */
package com.tencent.calvaza.chapterservice.model

private object ClearCssCacheCallback: (String?) -> Unit {
    override fun invoke(p1: String?) {
    }
}
