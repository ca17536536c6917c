package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * String switch under the key "share_abstract_to_wechat", "https://calvaza.qq.com/book-detail?type=3&senderVid=%s&a=%s&v=" by default: key, default and values come from
 * its wrapper, moai.feature.FeatureShareAbstract2WechatWrapper; read it with Features.get(FeatureShareAbstract2Wechat::class.java).
 */
interface FeatureShareAbstract2Wechat : Feature
