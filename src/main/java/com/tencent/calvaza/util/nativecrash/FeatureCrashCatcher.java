/*
 * Declares a Feature subtype with no members of its own.
 */
package com.tencent.calvaza.util.nativecrash;

import moai.feature.Feature;

public interface FeatureCrashCatcher extends Feature {
}
