package com.tencent.calvaza.lecture

import moai.feature.Feature

/**
 * The cache size for lectures.
 */
interface FeatureLectureCacheSize : Feature
