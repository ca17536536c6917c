package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Boolean switch under the key "activityBlack", true by default: key, default and values come from
 * its wrapper, moai.feature.ActivityBlackWrapper; read it with Features.get(ActivityBlack::class.java).
 */
interface ActivityBlack : Feature
