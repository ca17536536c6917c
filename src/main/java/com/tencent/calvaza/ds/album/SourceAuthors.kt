/*
 * Describes one author entry that is decoded with kotlinx serialization.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.json.SafeBooleanSerializer
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so any key may be absent from the input.
 */
@Serializable
data class SourceAuthors(
    val vid : Long = 0L,
    val name : String = "",
    @Serializable(with = SafeBooleanSerializer :: class)
    val isFamousAuthor : Boolean = false,
    val authorScheme : String? = null)
