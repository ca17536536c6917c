package com.tencent.calvaza.mp

import moai.feature.Feature

/**
 * String feature under the key "qqmusic_key", "YOUR_QQMUSIC_KEY" by default: key, default and values come from its
 * wrapper, moai.feature.FeatureQQMusicKeyWrapper; read it with Features.get(FeatureQQMusicKey::class.java).
 */
interface FeatureQQMusicKey : Feature
