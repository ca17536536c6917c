package com.tencent.calvaza.audio.cache

import moai.feature.Feature

/**
 * Whether small audio files are fetched whole rather than in ranges.
 */
interface FeatureTinyFile : Feature
