/*
 * Pairs a book bag with its hash, or returns null when the hash is null or empty.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.tts.model.TTSBookBag

private object HashedBookBag : (TTSBookBag) -> Pair<TTSBookBag, String>? {
    override fun invoke(bag: TTSBookBag): Pair<TTSBookBag, String>? {
        return bag.hash?.takeIf { it.isNotEmpty() }?.let { bag to it }
    }
}
