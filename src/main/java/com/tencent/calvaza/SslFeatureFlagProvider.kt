/*
 * Reports an SSL connect-failure issue and then returns whether the SSL socket factory feature is
 * enabled.
 */
package com.tencent.calvaza

import com.tencent.calvaza.buscollect.WRBusCollect
import com.tencent.calvaza.feature.network.FeatureSSLSocketFactory
import com.tencent.wrbus.pb.IssueTypeOuterClass
import moai.feature.Features

object SslFeatureFlagProvider: () -> Boolean {
    override fun invoke(): Boolean {
        // The issue is logged on every call, before the flag is read, so each query counts as one
        // failure report.
        WRBusCollect.logIssue(IssueTypeOuterClass.IssueType.issue_type_net_connect_failed, "ssl", "ssl_error", "")
        return Features.get(FeatureSSLSocketFactory::class.java)
    }
}
