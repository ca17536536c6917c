/*
 * Hands the COS SDK credentials taken from an already fetched CredentialResult instead of
 * requesting them itself. Each fetch builds session credentials from the stored temporary secret
 * id, key, token, server time and expiry. It throws QCloudClientException when the response, its
 * credentials or its expiry is missing.
 */
package com.tencent.calvaza.cos

import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials
import com.tencent.qcloud.core.auth.SessionQCloudCredentials
import com.tencent.qcloud.core.common.QCloudClientException
import com.tencent.calvaza.cosService.domain.CredentialResult

class QCloudPreCredentialProvider(val credential: CredentialResult) : BasicLifecycleCredentialProvider() {
    @Throws(QCloudClientException::class)
    override fun fetchNewCredentials(): QCloudLifecycleCredentials {
        val credentials = credential.response?.credentials
        val expiredTime = credential.response?.expiredTime
        // A null response makes both values null, so it fails here too.
        if (credentials == null || expiredTime == null) {
            throw QCloudClientException("parse session json fails")
        }
        return SessionQCloudCredentials(
                credentials.tmpSecretId,
                credentials.tmpSecretKey,
                credentials.token,
                credential.serverTime,
                expiredTime.toLong()
        )
    }
}
