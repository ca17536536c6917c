package com.tencent.calvaza.me.eink

/**
 * A const value is inlined at each use, so readers must be recompiled after changing it.
 */
const val OPEN_DEBUG = false
