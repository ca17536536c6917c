package com.tencent.calvaza.feature.winwin

import moai.feature.Feature

/**
 * String switch under the key "winwin_share_link_text", "https://share.example/page/campaign/zydy/" by default: key, default and values come from
 * its wrapper, moai.feature.FeatureWinWinShareLinkTextWrapper; read it with Features.get(FeatureWinWinShareLinkText::class.java).
 */
interface FeatureWinWinShareLinkText : Feature
