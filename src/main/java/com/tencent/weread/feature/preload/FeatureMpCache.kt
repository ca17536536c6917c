package com.tencent.weread.feature.preload

import moai.feature.Feature

/**
 * Marker interface with no members of its own. It only extends Feature.
 */
interface FeatureMpCache : Feature
