// Stand-in for the moai framework's StringExtention (the maker's, not served): written from the project's callers.
package moai.core.utilities.string

import android.util.Base64

/** Small string helpers (an object: Kotlin callers import its members, Java callers call it statically). */
object StringExtention {
    private const val OBJECT_REPLACEMENT = '\uFFFC'

    /** The text without object-replacement characters (left where a span's object was cut out). */
    @JvmStatic
    fun replaceObjcharater(text: String?): String {
        if (text == null) return ""
        return if (text.indexOf(OBJECT_REPLACEMENT) < 0) text else text.replace(OBJECT_REPLACEMENT.toString(), "")
    }

    @JvmStatic
    fun isBlank(text: CharSequence?): Boolean = text == null || text.isBlank()

    @JvmStatic
    fun isNullOrEmpty(text: CharSequence?): Boolean = text == null || text.isEmpty()

    /** Null-safe equality (two nulls are equal). */
    @JvmStatic
    fun equals(a: String?, b: String?): Boolean = a == b

    /** Whether the text is an integer number (optionally signed). */
    @JvmStatic
    fun isNum(text: String?): Boolean = text != null && text.matches(Regex("^-?[0-9]+$"))

    @JvmStatic
    fun containChinese(text: String?): Boolean = text != null && text.any { it in '\u4e00'..'\u9fa5' }

    /** The bytes of Base64 text (standard or URL-safe alphabet). */
    @JvmStatic
    fun decode(text: String?): ByteArray {
        if (text == null) return ByteArray(0)
        val flags = if (text.indexOf('-') >= 0 || text.indexOf('_') >= 0) Base64.URL_SAFE else Base64.DEFAULT
        return Base64.decode(text, flags)
    }

    /** Base64 (no line breaks) of the first len bytes. */
    @JvmStatic
    fun base64Encode(data: ByteArray, len: Int): String = Base64.encodeToString(data, 0, len, Base64.NO_WRAP)
}
