/*
 * Feature interface with no members of its own, extending the moai Feature type.
 */
package com.tencent.calvaza.gift;

import moai.feature.Feature;

public interface FeatureShareGiftToMiniProgram extends Feature {
}
