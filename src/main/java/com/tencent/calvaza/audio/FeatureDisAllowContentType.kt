package com.tencent.calvaza.audio

import moai.feature.Feature

/**
 * Content types that a downloaded audio must not have (its value is read from the wrapper).
 */
interface FeatureDisAllowContentType : Feature
