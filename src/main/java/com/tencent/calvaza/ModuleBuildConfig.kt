/*
 * Exposes fixed release build values through AppBuildConfig. All of them are constant except the
 * version code, which is computed on each read. For example, an alpha build whose manifest code is
 * 42 reports 42. An alpha build that reads -1, or any non-alpha build, reports 10245863.
 */
package com.tencent.calvaza

import com.tencent.calvaza.localconfig.AppConfig
import com.tencent.calvaza.localconfig.TestConfig
import com.tencent.calvaza.modulecontext.AppBuildConfig

class ModuleBuildConfig : AppBuildConfig {
    override val DEBUG: Boolean
        get() = false
    override val APPLICATION_ID: String
        get() = "com.tencent.calvaza.eink"
    override val BUILD_TYPE: String
        get() = "release"
    override val VERSION_NAME: String
        get() = "2.1.1"
    // Alpha builds use the manifest version code unless it is -1
    override val VERSION_CODE: Int
        get() = if (TestConfig.getAlpha()) AppConfig.getAppManifestVersionCode().takeIf { it != -1 } ?: 10245863 else 10245863
}
