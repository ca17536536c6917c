package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * String switch under the key "read_fund_share_link", "https://calvaza.qq.com/wrpage/promo/authors/detail?reviewId=" by default: key, default and values come from
 * its wrapper, moai.feature.FeatureReadFundUrlWrapper; read it with Features.get(FeatureReadFundUrl::class.java).
 */
interface FeatureReadFundUrl : Feature
