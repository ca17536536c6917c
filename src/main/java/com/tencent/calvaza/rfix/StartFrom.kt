package com.tencent.calvaza.rfix

/**
 * Tags what triggered a start. Code that relies on ordinals breaks if values are inserted or
 * reordered, because ordinals follow declaration order.
 */
enum class StartFrom {
    /**
     * 来源于登录
     */
    LOGIN,

    /**
     * 来源于唤醒
     */
    WAKE_UP,

    /**
     * 来源于定时器
     */
    ALARM,

    /**
     * 来源于网络变换
     */
    NETWORK_CHANGED,

    /**
     * 来源于 SyncAdapter
     */
    SYNC_ADAPTER,

    /**
     * 来源于亮屏广播
     */
    SCREEN_ON_BROADCAST,

    /**
     * 来源于熄屏广播
     */
    SCREEN_OFF_BROADCAST,

    /**
     * 来源于 [Intent.ACTION_USER_PRESENT] 广播
     */
    USER_PRESENT_BROADCAST,

    /**
     * 来源于 [WakeUpReceiver] 广播
     */
    WAKE_UP_RECEIVER,

    /**
     * 来源于华为推送透传消息
     */
    HW_THROUGH_MSG,

    /**
     * 来源于 JobScheduler
     */
    JOB_SCHEDULE,

    /**
     * 来源于通知栏快捷开关
     */
    TILE,

    /**
     * 默认来源
     */
    OTHERS,

    /**
     * 来源于 [androidx.work.WorkManager]
     */
    WORK_MANAGER
}
