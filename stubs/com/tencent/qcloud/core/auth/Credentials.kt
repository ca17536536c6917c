// Stand-in for the cloud object storage SDK's credential types (the maker's SDK, not served):
// QCloudLifecycleCredentials, SessionQCloudCredentials and BasicLifecycleCredentialProvider, as the
// app's upload services use them. The local store (com.tencent.cos.xml.CosXmlSimpleService) asks the
// provider for credentials before each request and refuses the request when they are missing or
// expired, as the real service would.
package com.tencent.qcloud.core.auth

import com.tencent.qcloud.core.common.QCloudClientException

interface QCloudCredentials {
    val secretId: String?
}

interface QCloudLifecycleCredentials : QCloudCredentials {
    /** Start and end of the validity, in seconds since the epoch. */
    val startTime: Long
    val expiredTime: Long

    fun isValid(): Boolean {
        val now = System.currentTimeMillis() / 1000
        return !secretId.isNullOrEmpty() && now < expiredTime
    }
}

open class SessionQCloudCredentials(
    override val secretId: String?,
    val secretKey: String?,
    val token: String?,
    override val startTime: Long,
    override val expiredTime: Long
) : QCloudLifecycleCredentials {
    override fun isValid(): Boolean =
        !secretId.isNullOrEmpty() && !secretKey.isNullOrEmpty() && System.currentTimeMillis() / 1000 < expiredTime
}

interface QCloudCredentialProvider {
    @Throws(QCloudClientException::class)
    fun getCredentials(): QCloudCredentials

    fun refresh()
}

/** Keeps the last credentials and fetches new ones once they are no longer valid. */
abstract class BasicLifecycleCredentialProvider : QCloudCredentialProvider {
    @Volatile
    private var current: QCloudLifecycleCredentials? = null

    @Throws(QCloudClientException::class)
    protected abstract fun fetchNewCredentials(): QCloudLifecycleCredentials

    @Throws(QCloudClientException::class)
    override fun getCredentials(): QCloudCredentials {
        val held = current
        if (held != null && held.isValid()) return held
        val fresh = fetchNewCredentials()
        current = fresh
        return fresh
    }

    override fun refresh() {
        current = null
    }
}
