@file:JvmName("ErrorCodeWrapperKt")

package com.tencent.calvaza.ds.error

/**
 * description: 返回异常描述，由类名与异常消息组成
 */
val Throwable.descForAudit: String
    get() = "${this::class.qualifiedName}: ${this.message}"

/**
 * description: 错误码，为空或者未实现[ErrorCodeWrapper]只返回空
 */
val Throwable.errorCode: Int?
    get() = (this as? ErrorCodeWrapper)?.errorCode

/**
 * description: 错误码，为空或者未实现[ErrorCodeWrapper]都用9999表示
 */
val Throwable.errorCodeNonnull: Int
    get() = errorCode ?: 9999
