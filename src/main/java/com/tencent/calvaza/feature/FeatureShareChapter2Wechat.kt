package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * String switch under the key "share_chapter_to_wechat", "https://calvaza.qq.com/book-detail?type=2&senderVid=%s&v=" by default: key, default and values come from
 * its wrapper, moai.feature.FeatureShareChapter2WechatWrapper; read it with Features.get(FeatureShareChapter2Wechat::class.java).
 */
interface FeatureShareChapter2Wechat : Feature
