package com.tencent.calvaza.network

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/***
 * 用于记录同一接口的访问次数及平均时间
 */

class TimeStatistic(val total: AtomicLong, val count: AtomicInteger, val nextReport: AtomicInteger)
