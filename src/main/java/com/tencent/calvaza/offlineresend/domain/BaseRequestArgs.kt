/*
 * Base for replayable requests; id is the storage key derived from fields.
 */
package com.tencent.calvaza.offlineresend.domain

abstract class BaseRequestArgs {
    abstract val id: Int
}
