/*
 * Casts an OrderedBag to TTSBookBag, returning null for any other bag type.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.tts.model.OrderedBag
import com.tencent.calvaza.tts.model.TTSBookBag

private object BookBagCast : (OrderedBag) -> TTSBookBag? {
    override fun invoke(it: OrderedBag): TTSBookBag? {
        return it as? TTSBookBag
    }
}
