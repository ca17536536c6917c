package com.tencent.calvaza.share

import com.tencent.calvaza.feature.FeatureShareMpType

/**
 * Which version of the mini program a share card opens. The feature "share_mp_type"
 * (moai.feature.FeatureShareMpTypeWrapper) stores the WeChat mini program type and picks the
 * matching class: 0 the released version, 1 the test (development) version, 2 the preview
 * version.
 */
class ShareConfig {
    class Release : FeatureShareMpType

    class Test : FeatureShareMpType

    class Preview : FeatureShareMpType
}
