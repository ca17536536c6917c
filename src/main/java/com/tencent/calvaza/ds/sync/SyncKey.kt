/*
 * Serializable holder of a single sync key, satisfying SyncDomain's synckey.
 */
package com.tencent.calvaza.ds.sync

import kotlinx.serialization.Serializable

@Serializable
data class SyncKey(override val synckey: Long) : SyncDomain
