package com.tencent.calvaza.ds.application

import android.app.Application

/**
 * The platform's application the data source runs in (its folders, its context).
 */
interface PlatformApplication {
    fun application(): Application
}
