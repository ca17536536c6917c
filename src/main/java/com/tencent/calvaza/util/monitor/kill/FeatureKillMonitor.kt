package com.tencent.calvaza.util.monitor.kill

import moai.feature.Feature

/**
 * Int switch under the key "kill_monitor_int", 0 by default: key, default and values come from
 * its wrapper, moai.feature.FeatureKillMonitorWrapper; read it with Features.get(FeatureKillMonitor::class.java).
 */
interface FeatureKillMonitor : Feature
