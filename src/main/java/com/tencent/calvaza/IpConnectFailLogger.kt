/*
 * Reports a connect failure to one specific IP as a connect-failed issue via WRBusCollect,
 * together with the error code.
 */
package com.tencent.calvaza

import com.tencent.calvaza.buscollect.WRBusCollect
import com.tencent.wrbus.pb.IssueTypeOuterClass

// 指定ip连接失败日志
object IpConnectFailLogger: (String, Int, Int) -> Unit {
    override fun invoke(ip: String, err: Int, continueFailCount: Int) {

        // The trailing text records how many times in a row this IP has failed, for example
        // continueFailCount=3.
        WRBusCollect.logIssue(
            IssueTypeOuterClass.IssueType.issue_type_net_connect_failed,
            "ip",
            ip,
            "",
            com.tencent.calvaza.logSessionKey,
            err.toLong(), "continueFailCount=$continueFailCount"
        )
    }
}
