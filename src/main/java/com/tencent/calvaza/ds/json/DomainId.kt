/*
 * Identifies one changed object by its local id and remote id.
 */
package com.tencent.calvaza.ds.json

data class DomainId(val localId: LocalId, val remoteId: String)
