package com.tencent.calvaza.fm

import moai.feature.Feature

/**
 * Whether FM plays on by itself.
 */
interface FeatureFMAutoPlay : Feature
