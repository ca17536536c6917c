/*
 * Gives an Int range's width as upper minus lower endpoint.
 */
package com.tencent.calvaza.reader.cursor

import com.google.common.collect.Range

internal fun Range<Int>.size(): Int = upperEndpoint() - lowerEndpoint()
