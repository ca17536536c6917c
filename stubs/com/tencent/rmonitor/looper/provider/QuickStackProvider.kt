// Stand-in for the performance monitor's QuickStackProvider (the maker's SDK, not served): the native stack
// sampler; no native part is loaded here, so isNativeSupport is false and callers fall back to
// StackQueueProvider (whose sampling it uses if asked anyway).
package com.tencent.rmonitor.looper.provider

class QuickStackProvider : StackQueueProvider() {
    val isNativeSupport: Boolean
        get() = false
}
