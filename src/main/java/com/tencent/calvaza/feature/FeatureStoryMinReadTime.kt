package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Int switch under the key "story_detail_request_coin_seconds", 20 by default: key, default and values come from
 * its wrapper, moai.feature.FeatureStoryMinReadTimeWrapper; read it with Features.get(FeatureStoryMinReadTime::class.java).
 */
interface FeatureStoryMinReadTime : Feature
