package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Int switch under the key "fm_bgm_volume", 30 by default: key, default and values come from
 * its wrapper, moai.feature.FeatureFMBGMVolumeWrapper; read it with Features.get(FeatureFMBGMVolume::class.java).
 */
interface FeatureFMBGMVolume : Feature
