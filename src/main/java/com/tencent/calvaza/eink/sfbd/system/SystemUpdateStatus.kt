/*
 * Update report passed to SystemUpdateListener. All fields are nullable, and toString prints null
 * ones as null.
 */
package com.tencent.calvaza.eink.sfbd.system

class SystemUpdateStatus(val progress: Long?, val state: Int?, val stateStr: String?, val errorCode: Int?, val errorCodeStr: String?) {
    override fun toString(): String = "progress=$progress, state=$state, stateStr=$stateStr, errorCode=$errorCode, errorCodeStr=$errorCodeStr"
}
