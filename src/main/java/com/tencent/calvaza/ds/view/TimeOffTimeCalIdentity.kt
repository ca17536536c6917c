package com.tencent.calvaza.ds.view

/**
 * 定时关闭播放时，计算剩余时间的函数转换器，当前为恒等转换
 * @param timeLeft 剩余时间
 * @return 转换后的时间
 * */
object TimeOffTimeCalIdentity : (Long) -> Long {
    /**
     * Stateless object, so one shared instance serves every caller.
     */
    override fun invoke(timeLeft: Long): Long {
        return timeLeft
    }

}
