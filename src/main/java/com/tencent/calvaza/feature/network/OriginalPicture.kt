/*
 * Leaves avatar and cover URLs untouched, as the no-op counterpart to HttpsPicture.
 */
package com.tencent.calvaza.feature.network

class OriginalPicture : FeatureHttpsPicture {

    override fun replaceAvatar(url: String): String {
        return url
    }

    override fun replaceCover(url: String): String {
        return url
    }
}
