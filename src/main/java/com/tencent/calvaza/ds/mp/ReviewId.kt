/*
 * Wraps a single review identifier string as a kotlinx-serializable value.
 */
package com.tencent.calvaza.ds.mp

import kotlinx.serialization.Serializable

@Serializable
data class ReviewId(val reviewId: String)
