/*
 * Serializable pair of an integer uid and a page count; decoding fails if either field is missing.
 */
package com.tencent.calvaza.ds.book

import kotlinx.serialization.Serializable

@Serializable
data class PageCountData(val uid: Int, val pages: Int)
