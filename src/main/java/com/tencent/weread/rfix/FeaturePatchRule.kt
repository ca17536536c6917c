package com.tencent.weread.rfix

import moai.feature.Feature

/**
 * Its integer value selects which kill rule RFixManager applies.
 */
interface FeaturePatchRule: Feature
