/*
 * Result of an inventory list sync: update flag and total count.
 */
package com.tencent.calvaza.bookinventoryservice.domain

class SynBookInventoryListResult {
    var isUpdated: Boolean = false
    var totalCount: Int = 0
}
