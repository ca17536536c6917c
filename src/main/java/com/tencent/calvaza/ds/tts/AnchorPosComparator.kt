/*
 * Orders anchors from lowest to highest pos, so sorting places earlier positions first.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.model.customize.Anchor

class AnchorPosComparator: Comparator<Anchor> {

    override fun compare(o: Anchor, o1: Anchor): Int {
        return compareValues(o.pos, o1.pos)
    }
}
