// Stand-in for the cloud object storage SDK's QCloudClientException (the maker's SDK, not served):
// a failure found on the client side (bad credentials, unreadable file).
package com.tencent.qcloud.core.common

open class QCloudClientException(message: String?, cause: Throwable? = null) : Exception(message, cause)
