package com.tencent.calvaza.push.syncadapter

import moai.feature.Feature

/**
 * Int setting "sync_adapter_interval" (default 21600): the sync adapter period, in seconds.
 * Key, default and values come from its wrapper, moai.feature.SyncAdapterIntervalWrapper; read it with
 * Features.get(SyncAdapterInterval::class.java).
 */
interface SyncAdapterInterval : Feature
