package com.tencent.calvaza.audio.cache

import moai.feature.Feature

/**
 * The background music configuration.
 */
interface FeatureBGM : Feature
