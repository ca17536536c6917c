/*
 * Wraps encrypted book and album ids in URL markers and recovers them from URLs. Building encrypts
 * the id through WebShareUrl and wraps it as _ss…ss_ or _aa…aa_. Decoding runs a lazy sequence of
 * patterns in order and returns the first group that WebShareUrl.decode turns into a value.
 */
package com.tencent.calvaza.cos

import java.util.regex.Pattern

object ImgPathMagic {

    /**
     * Returns an empty string, not null, when encryption yields null.
     */
    fun buildForUrlPart(booId: String): String =
            WebShareUrl.encrypt(booId)?.let { "_ss${it}ss_" } ?: ""

    fun buildForUrlPartWithAlbumId(albumId: String): String =
            WebShareUrl.encrypt(albumId)?.let { "_aa${it}aa_" } ?: ""

    /**
     * Later patterns are compiled only if earlier ones give nothing. A match whose group decodes
     * to null is dropped, so the next pattern is tried. The result is null when no pattern yields
     * a value.
     */
    fun decodeAlbumIdFromUrl(url: String): String? =
            sequenceOf(
                    "web/appreader/([^?]+)(?:\\?|\$)",
                    "_aa(.*)aa_"
            ).map {
                Pattern.compile(it)
            }.map {
                it.matcher(url)
            }.mapNotNull {
                if (it.find()) {
                    it.group(1)?.run {
                        WebShareUrl.decode(this)
                    }
                } else {
                    null
                }
            }.take(1).firstOrNull()

    /**
     * Same lookup as the album decoder, with a third fallback that reads a v= query value.
     */
    fun decodeBookIdFromUrl(url: String): String? =
            sequenceOf(
                    "web/appreader/([^?]+)(?:\\?|\$)",
                    "_ss(.*)ss_",
                    "[\\?|&]v=(.*)(k|&|)"
            ).map {
                Pattern.compile(it)
            }.map {
                it.matcher(url)
            }.mapNotNull {
                if (it.find()) {
                    it.group(1)?.run {
                        WebShareUrl.decode(this)
                    }
                } else {
                    null
                }
            }.take(1).firstOrNull()

    /**
     * Blank input or an undecodable URL gives null, but a decoded id that fails to re-encrypt
     * gives an empty string.
     */
    fun rePick(origin: String): String? =
            if (origin.isBlank())
                null
            else
                origin.run {
                    decodeBookIdFromUrl(this)?.run {
                        buildForUrlPart(this)
                    }
                }
}
