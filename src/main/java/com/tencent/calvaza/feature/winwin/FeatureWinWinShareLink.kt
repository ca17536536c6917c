package com.tencent.calvaza.feature.winwin

import moai.feature.Feature

/**
 * Boolean switch under the key "winwin_share_link", true by default: key, default and values come from
 * its wrapper, moai.feature.FeatureWinWinShareLinkWrapper; read it with Features.get(FeatureWinWinShareLink::class.java).
 */
interface FeatureWinWinShareLink : Feature
