package com.tencent.calvaza.push.feature

import moai.feature.Feature

/**
 * Int setting "gap_heartbeat_period" (default 270): the push connection heartbeat interval, in seconds.
 * Key, default and values come from its wrapper, moai.feature.FeatureGapHeartBeatPeriodWrapper; read it with
 * Features.get(FeatureGapHeartBeatPeriod::class.java).
 */
interface FeatureGapHeartBeatPeriod : Feature
