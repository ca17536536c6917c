package com.tencent.calvaza.ds.user

import kotlinx.serialization.Serializable

/**
 * Just the vid of a user JSON object (the other keys are ignored when decoding), used as the key
 * the user is stored under.
 */
@Serializable
data class UserVid(
    val vid: Long,
)
