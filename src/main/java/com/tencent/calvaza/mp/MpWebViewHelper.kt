/*
 * Decides whether a URL is handled as an article page: true only when it contains every
 * '|'-separated rule read from a feature setting and cached in ruleSplit on the first call.
 */
package com.tencent.calvaza.mp

import moai.feature.Features

object MpWebViewHelper {

    var ruleSplit: List<String>? = null

    fun isOverRideUrlMp(url: String?): Boolean {
        if( url == null){
            return false
        }else{
            if( ruleSplit == null){
                ruleSplit = Features.get<String>(FeatureMPOverLoad::class.java).split("|")
            }
            ruleSplit?.forEach {
                if( !url.contains(it) ){
                    return false
                }
            }
            return ruleSplit != null && ruleSplit!!.isNotEmpty()
        }
    }

}
