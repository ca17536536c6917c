package com.tencent.calvaza.feature.hotfix

import moai.feature.Feature

/**
 * Boolean feature under the key "patch_not_install_rule", false by default: key, default and values come from its
 * wrapper, moai.feature.FeaturePatchRuleOrWrapper; read it with Features.get(FeaturePatchRuleOr::class.java).
 */
interface FeaturePatchRuleOr : Feature
