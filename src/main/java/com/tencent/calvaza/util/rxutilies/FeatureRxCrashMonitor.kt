package com.tencent.calvaza.util.rxutilies

import moai.feature.Feature

/**
 * Boolean switch under the key "rx_crash_monitor", false by default: key, default and values come from
 * its wrapper, moai.feature.FeatureRxCrashMonitorWrapper; read it with Features.get(FeatureRxCrashMonitor::class.java).
 */
interface FeatureRxCrashMonitor : Feature
