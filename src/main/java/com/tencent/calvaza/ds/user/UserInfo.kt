/*
 * Holds a user as decoded from stored JSON; only vid is required, and missing text or flag fields
 * default to empty strings or false.
 */
package com.tencent.calvaza.ds.user

import com.tencent.calvaza.ds.json.SafeBooleanSerializer
import kotlinx.serialization.Serializable

@Serializable
data class UserInfo(
    val vid: Long,
    val avatar: String = "",
    @Serializable(with = SafeBooleanSerializer::class) val isFollower: Boolean = false,
    @Serializable(with = SafeBooleanSerializer::class) val isFollowing: Boolean = false,
    @Serializable(with = SafeBooleanSerializer::class) val isV: Boolean = false,
    val name: String = "",
    val nick: String = "",
    val vDesc: String = "",
)
