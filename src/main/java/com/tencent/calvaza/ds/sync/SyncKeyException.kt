/*
 * Error code 10028 carrying the sync key and raw response; the message shortens the response with
 * atMost(100) and shows isOldData.
 */
package com.tencent.calvaza.ds.sync

import com.tencent.calvaza.ds.error.DataSourceException
import com.tencent.calvaza.ds.utils.atMost

class SyncKeyException(
    val syncKey: SyncDomain,
    val originResp: String,
    val isOldData: Boolean = false
) : DataSourceException(
    10028,
    "ignore invalid data, sync key = ${syncKey.synckey}; origin=${originResp.atMost(100)}, ignore = $isOldData"
)
