package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * String switch under the key "share_book_to_wechat_for_card", "https://calvaza.qq.com/book-detail?type=1&wtype=shareGetTenMinutes&senderVid=%s&ts=%s&v=" by default: key, default and values come from
 * its wrapper, moai.feature.FeatureShareBook2WechatForMemberCardWrapper; read it with Features.get(FeatureShareBook2WechatForMemberCard::class.java).
 */
interface FeatureShareBook2WechatForMemberCard : Feature
