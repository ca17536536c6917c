/*
 * Ranks addresses by connection score, successes minus failures, taken from the given Statistics.
 */
package com.tencent.calvaza

import com.tencent.calvaza.component.httpdns.Statistics

import java.net.InetAddress
import java.util.Comparator

// 按（成功次数 - 失败次数）从高到低排序
private class SortByStatisticComparator(private val statistics: Statistics) : Comparator<InetAddress> {
    override fun compare(a1: InetAddress, a2: InetAddress): Int {
        // Operands are swapped so the order is descending: a1 at 5 successes and 2 failures (3)
        // against a2 at 1 gives -1, putting a1 first.
        val connectInfo1 = statistics.connectInfo(a2.hostAddress)
        val connectInfo2 = statistics.connectInfo(a1.hostAddress)
        return (connectInfo1.successCount - connectInfo1.failCount)
            .compareTo(connectInfo2.successCount - connectInfo2.failCount)
    }
}
