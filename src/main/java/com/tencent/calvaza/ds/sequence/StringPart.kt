/*
 * Holds one piece of split text and whether it came from a regex match.
 */
package com.tencent.calvaza.ds.sequence

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
class StringPart(val isMatch: Boolean, val text: String) {
    override fun toString(): String {
        return "StringPart(isMatch=$isMatch, text='$text')"
    }
}
