/*
 * Records a TLS connection to a host as a tls-connect speed entry, with the elapsed time and the
 * shared log session key.
 */
package com.tencent.calvaza

import com.tencent.calvaza.buscollect.WRBusCollect
import com.tencent.wrbus.pb.WrSpeedTypeOuterClass

// TLS连接日志
object TlsConnectLogger: (String, Long, Int) -> Unit {
    override fun invoke(host: String, elapsed: Long, err: Int) {

        // err is widened to Long and stored in the count field, since this call passes no separate
        // result argument.
        WRBusCollect.logSpeed(
            type = WrSpeedTypeOuterClass.WrSpeedType.wr_speed_type_tls_connect,
            key = host, // 目标(主机名或IP)
            time = elapsed, // 总共耗时
            sid = com.tencent.calvaza.logSessionKey,
            count = err.toLong() // 结果，成功或失败
        )
    }
}
