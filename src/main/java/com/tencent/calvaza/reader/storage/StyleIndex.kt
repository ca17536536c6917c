/*
 * Holds style data as three int arrays and a list of property-value deques, all empty until
 * reassigned.
 */
package com.tencent.calvaza.reader.storage

import com.galvito.cssparser.PropertyValue
import moai.io.Caches
import java.util.Deque

class StyleIndex {
    var styleIndex: IntArray = Caches.emptyInts()
    var tagType: IntArray = Caches.emptyInts()
    var styleAttrs: List<Deque<PropertyValue>> = ArrayList()
    var styleAttr: IntArray = Caches.emptyInts()
}
