/*
 * Joins a feature type with HostnameVerifier, so every implementation must supply verify.
 */
package com.tencent.calvaza.feature.network

import javax.net.ssl.HostnameVerifier
import moai.feature.Feature

interface FeatureSSLSocketFactory: Feature, HostnameVerifier {
}
