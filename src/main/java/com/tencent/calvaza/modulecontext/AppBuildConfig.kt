package com.tencent.calvaza.modulecontext

/**
 * The host app's build values (its BuildConfig), given to the modules through
 * ModuleContext.init; ModuleBuildConfig is the app's one.
 */
interface AppBuildConfig {
    val DEBUG: Boolean
    val APPLICATION_ID: String
    val BUILD_TYPE: String
    val VERSION_NAME: String
    val VERSION_CODE: Int
}
