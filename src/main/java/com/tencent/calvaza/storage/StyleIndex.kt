/*
 * Mutable holder that pairs a chapter's style and tag-type int arrays with style attribute deques
 * and their int index.
 */
package com.tencent.calvaza.storage

import com.galvito.cssparser.PropertyValue
import java.util.ArrayList
import java.util.Deque
import moai.io.Caches

class StyleIndex {
    var styleIndex: IntArray = Caches.emptyInts()
    var tagType: IntArray = Caches.emptyInts()
    var styleAttrs: List<Deque<PropertyValue>> = ArrayList()
    var styleAttr: IntArray = Caches.emptyInts()
}
