/*
 * Feature read as a Boolean by TraditionalErrorCheck.cleanErrorBook to enable deleting flagged
 * books.
 */
package com.tencent.calvaza.translate

import moai.feature.Feature

interface FeatureRemoveCSSErrorBook : Feature {
}
