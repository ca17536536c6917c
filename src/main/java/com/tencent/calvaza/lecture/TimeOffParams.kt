package com.tencent.calvaza.lecture

/**
 * @hasPlayItem 定时关闭的时候是否存有播放item
 * @timeInMin 分钟级别
 * @mProgressIndex 位于列表的第几位
 */
class TimeOffParams(val hasPlayItem: Boolean, val timeInMin: Int, val mProgressIndex: Int)
