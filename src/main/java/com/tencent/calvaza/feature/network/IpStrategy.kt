/*
 * Maps the server's integer codes 0 to 3 onto IP-family preferences.
 */
package com.tencent.calvaza.feature.network

enum class IpStrategy(val value: Int) {
    OnlyIpV4( 0),
    PreferredIpV4( 1),
    PreferredIpV6( 2),
    OnlyIpV6( 3),
}
