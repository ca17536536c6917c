/*
 * Feature contract with a single start entry point that implementations fill in.
 */
package com.tencent.calvaza.feature.debug

import moai.feature.Feature

interface GCMonitor: Feature {
    fun start()
}
