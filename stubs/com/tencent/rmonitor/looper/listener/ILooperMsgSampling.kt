// Stand-in for the performance monitor's ILooperMsgSampling (the maker's SDK, not served).
package com.tencent.rmonitor.looper.listener

interface ILooperMsgSampling {
    fun whetherMsgSampling(): Boolean
}
