/*
 * Bundles a book version, a typeset setting and a list of page-count records into one value.
 */
package com.tencent.calvaza.ds.book

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization needs TypesetSetting and PageCountData to be serializable for this to
 * compile.
 */
@Serializable
internal data class PageCountLocalData(val bookVersion: Long,
                                       val setting: TypesetSetting,
                                       val data: List<PageCountData>)
