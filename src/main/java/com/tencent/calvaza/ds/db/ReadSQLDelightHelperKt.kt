/*
 * Lets the login-status builder DSL set its driver by wrapping, in a MoaiDriver, the helper that
 * block builds for the builder's vid.
 */
@file:JvmName("ReadSQLDelightHelperKt")

package com.tencent.calvaza.ds.db

import com.tencent.calvaza.ds.DataSourceDsl
import com.tencent.calvaza.ds.LoginStatusWrapperBuilder
import com.tencent.calvaza.sqlite.driver.MoaiDriver

@DataSourceDsl
fun LoginStatusWrapperBuilder.moaiDriver(block: (vid: Long) -> ReadSQLDelightHelper) {
    driver = MoaiDriver(block(vid))
}
