// Stand-in for the moai framework's ik CharacterHelper (the maker's, not served): written from the project's callers.
package moai.ik.helper;

/** Character classes for the segmenter, and full-width to half-width folding. */
public final class CharacterHelper {

    private CharacterHelper() {
    }

    public static boolean isSpaceLetter(char c) {
        return c == 8 || c == 9 || c == 10 || c == 13 || c == 32 || c == 160 || c == 0x3000;
    }

    public static boolean isEnglishLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    public static boolean isArabicNumber(char c) {
        return c >= '0' && c <= '9';
    }

    public static boolean isCJKCharacter(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A;
    }

    /** Kana and Hangul: CJK text that is not a Chinese ideograph. */
    public static boolean isOtherCJK(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        return ub == Character.UnicodeBlock.HIRAGANA || ub == Character.UnicodeBlock.KATAKANA
                || ub == Character.UnicodeBlock.HANGUL_SYLLABLES || ub == Character.UnicodeBlock.HANGUL_JAMO
                || ub == Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO;
    }

    /** Full-width forms (U+FF01..U+FF5E) and the ideographic space become their ASCII forms. */
    public static char regularize(char c) {
        if (c == 0x3000) {
            return ' ';
        }
        if (c > 0xFF00 && c < 0xFF5F) {
            return (char) (c - 0xFEE0);
        }
        return c;
    }

    /** The string with every full-width character folded to half-width ("ＡＢＣ１" to "ABC1"). */
    public static String toBJ(String s) {
        if (s == null) {
            return null;
        }
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            cs[i] = regularize(cs[i]);
        }
        return new String(cs);
    }
}
