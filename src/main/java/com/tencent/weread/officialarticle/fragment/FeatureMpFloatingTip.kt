package com.tencent.weread.officialarticle.fragment

import moai.feature.Feature

interface FeatureMpFloatingTip: Feature
