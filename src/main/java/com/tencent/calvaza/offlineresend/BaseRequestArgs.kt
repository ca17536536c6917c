/*
 * Abstract base for request arguments; every subclass must supply an integer id.
 */
package com.tencent.calvaza.offlineresend

abstract class BaseRequestArgs {
    // 标识: 具体的一笔请求
    abstract val id: Int
}
