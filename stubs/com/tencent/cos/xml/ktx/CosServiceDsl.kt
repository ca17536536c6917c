// Stand-in for the cloud object storage SDK's Kotlin builder `cosService(context) { ... }` (the
// maker's SDK, not served): configuration { } fills a CosXmlServiceConfig.Builder and
// credentialProvider { lifecycleCredentialProvider { ... } } gives the credentials.
package com.tencent.cos.xml.ktx

import android.content.Context
import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider
import com.tencent.qcloud.core.auth.QCloudCredentialProvider
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials

class COSServiceBuilder internal constructor() {
    internal val configBuilder = CosXmlServiceConfig.Builder()
    internal var provider: QCloudCredentialProvider? = null

    fun configuration(block: CosXmlServiceConfig.Builder.() -> Unit) {
        configBuilder.block()
    }

    fun credentialProvider(block: CredentialProviderBuilder.() -> Unit) {
        provider = CredentialProviderBuilder().apply(block).provider
    }
}

class CredentialProviderBuilder internal constructor() {
    internal var provider: QCloudCredentialProvider? = null

    fun lifecycleCredentialProvider(fetch: () -> QCloudLifecycleCredentials) {
        provider = object : BasicLifecycleCredentialProvider() {
            override fun fetchNewCredentials(): QCloudLifecycleCredentials = fetch()
        }
    }
}

fun cosService(context: Context, block: COSServiceBuilder.() -> Unit): CosXmlService {
    val builder = COSServiceBuilder().apply(block)
    return CosXmlService(context, builder.configBuilder.builder(), builder.provider)
}
