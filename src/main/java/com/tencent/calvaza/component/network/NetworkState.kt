/*
 * Immutable snapshot of network type, validity, an identifier string and the time it was taken.
 * isConnected is derived from the type alone.
 */
package com.tencent.calvaza.component.network

import java.util.Objects

class NetworkState(
        val networkType: NetworkType,
        val isValid: Boolean,
        val uuid: String,
        val updateTime: Long
) {
    val isConnected: Boolean = networkType != NetworkType.NONE

    /**
     * Equality and hashing leave out updateTime, so snapshots of the same network taken at
     * different times compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is NetworkState) {
            return false
        }
        return other.networkType == networkType &&
                other.isValid == isValid &&
                other.uuid == uuid
    }

    override fun hashCode(): Int {
        return Objects.hash(networkType, isValid, uuid)
    }

    override fun toString(): String {
        return when (networkType) {
            NetworkType.WIFI -> "wifi"
            NetworkType.CELLULAR -> "cellular"
            NetworkType.UNKNOWN -> "unknown"
            NetworkType.FAKE -> "fake"
            else -> "none"
        }
    }
}
