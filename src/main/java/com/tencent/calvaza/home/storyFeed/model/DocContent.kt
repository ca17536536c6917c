/*
 * Document body text plus a redirect URL, both defaulting to empty.
 */
package com.tencent.calvaza.home.storyFeed.model

class DocContent {
    var content = ""
    var redirectUrl = ""
}
