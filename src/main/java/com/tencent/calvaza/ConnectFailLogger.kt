/*
 * Reports a failed connection to a host name as a connect-failed issue through WRBusCollect,
 * tagged with the shared log session key.
 */
package com.tencent.calvaza

import com.tencent.calvaza.buscollect.WRBusCollect
import com.tencent.wrbus.pb.IssueTypeOuterClass

// 连接失败日志
object ConnectFailLogger: (String, Int) -> Unit {
    override fun invoke(host: String, err: Int) {

        WRBusCollect.logIssue(
            IssueTypeOuterClass.IssueType.issue_type_net_connect_failed,
            "host",
            host,
            "",
            com.tencent.calvaza.logSessionKey,
            err.toLong()
        )
    }
}
