package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * String switch under the key "share_book_to_wechat", "https://calvaza.qq.com/book-detail?type=1&senderVid=%s&v=" by default: key, default and values come from
 * its wrapper, moai.feature.FeatureShareBook2WechatWrapper; read it with Features.get(FeatureShareBook2Wechat::class.java).
 */
interface FeatureShareBook2Wechat : Feature
