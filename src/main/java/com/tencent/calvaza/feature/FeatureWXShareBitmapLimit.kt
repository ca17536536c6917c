package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Int switch under the key "wx_share_bitmap_limit", 64 * 1024 by default: key, default and values come from
 * its wrapper, moai.feature.FeatureWXShareBitmapLimitWrapper; read it with Features.get(FeatureWXShareBitmapLimit::class.java).
 */
interface FeatureWXShareBitmapLimit : Feature
