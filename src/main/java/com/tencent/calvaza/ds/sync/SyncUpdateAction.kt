/*
 * Base for change actions that carry one typed sync domain object.
 */
package com.tencent.calvaza.ds.sync

abstract class SyncUpdateAction<T: SyncDomain>(
    protected val domain: T,
) : SyncChangeAction
