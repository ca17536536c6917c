package com.tencent.calvaza.util.pushopen

import moai.feature.Feature

/**
 * Boolean switch read by SysPushOpenGuide (Features.get(FeatureForceOpen::class.java)): when on,
 * the guide to open the system push permission is shown regardless of its usual limits.
 */
interface FeatureForceOpen : Feature
