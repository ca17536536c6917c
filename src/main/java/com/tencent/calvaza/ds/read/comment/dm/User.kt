/*
 * Holds a user's profile text and Int-coded relationship flags as a serializable record, with one
 * shared JSON adapter kept in its companion.
 */
package com.tencent.calvaza.ds.read.comment.dm

import com.tencent.calvaza.ds.db.JsonTypeAdapter
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so input lacking a key still decodes, as 0 or empty text.
 */
@Serializable
data class User(
    val userVid: Int = 0,
    val name: String = "",
    val remark: String = "",
    val avatar: String = "",
    val isFollowing: Int = 0,
    val isFollower: Int = 0,
    val isSubscribing: Int = 0,
    val hideMe: Int = 0,
    val isWeChatFriend: Int = 0,
    val nick: String = "",
    val isV: Int = 0,
    val isHide: Int = 0,
    val vDesc: String = ""
) {
    companion object {
        val adapter = JsonTypeAdapter(User::class)
    }
}
