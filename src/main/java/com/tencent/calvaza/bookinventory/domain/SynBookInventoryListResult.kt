/*
 * Holds a list sync outcome: the total count and whether anything changed.
 */
package com.tencent.calvaza.bookinventory.domain

//同步书单列表的最终结果类{"totalCount":total,"isUpdated":0/1}
class SynBookInventoryListResult {
    var totalCount: Int = 0
    var isUpdated: Boolean = false
}
