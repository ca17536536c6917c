/*
 * Rewrites plain-http avatar and cover URLs to https by substring replacement, and the cover
 * rewrite also switches to a different host.
 */
package com.tencent.calvaza.feature.network

class HttpsPicture : FeatureHttpsPicture {

    override fun replaceAvatar(url: String): String {
        return url.replace("http://avatar.example", "https://avatar.example")
    }

    override fun replaceCover(url: String): String {
        return url.replace("http://cover-legacy.example", "https://cover.example")
    }
}
