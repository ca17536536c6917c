package com.tencent.calvaza.audio

import moai.feature.Feature

/**
 * How recorded audio is uploaded.
 */
interface FeatureUpload : Feature
