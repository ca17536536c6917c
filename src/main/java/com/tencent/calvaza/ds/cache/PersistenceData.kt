/*
 * Serializable holder of string pairs; LinkedHashMap keeps their insertion order.
 */
package com.tencent.calvaza.ds.cache

import kotlinx.serialization.Serializable

@Serializable
data class PersistenceData(
        val dataMap: LinkedHashMap<String, String> = LinkedHashMap()
)
