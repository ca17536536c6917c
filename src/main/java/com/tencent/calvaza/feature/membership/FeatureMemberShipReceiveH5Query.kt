package com.tencent.calvaza.feature.membership

import moai.feature.Feature

/**
 * String switch under the key "membership_receive_url_query", "&isAnimateNavBarBackground=1&isShowNavBarShadow=0&isStatusbarLight=1&isAnimateTitleView=1&navBarTitleColor=%23ffffff&navBarTintColor=%23ffffff&navBarBackgroundColor=%237F000000" by default: key, default and values come from
 * its wrapper, moai.feature.FeatureMemberShipReceiveH5QueryWrapper; read it with Features.get(FeatureMemberShipReceiveH5Query::class.java).
 */
interface FeatureMemberShipReceiveH5Query : Feature
