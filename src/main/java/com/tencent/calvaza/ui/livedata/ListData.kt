/*
 * Carries one loaded page: its rows, whether more exist, and the total count.
 */
package com.tencent.calvaza.ui.livedata

data class ListData<T>(val list: List<T>, val hasMore: Boolean, val totalCount: Int)
