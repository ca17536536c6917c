// Stand-in for the line-break library's LineBreaker (org.vimgadgets.linebreak, a JNI wrapper of
// libunibreak; not served): the same break codes, worked out in Java with a simplified Unicode
// line-breaking rule set. breaks[i] tells whether a line may end after char i:
// 0 must break (after a newline, and at the end of the text), 1 break allowed, 2 no break,
// 3 inside a character (the first half of a surrogate pair).
package org.vimgadgets.linebreak;

public final class LineBreaker {
    public static final byte LINEBREAK_MUSTBREAK = 0;
    public static final byte LINEBREAK_ALLOWBREAK = 1;
    public static final byte LINEBREAK_NOBREAK = 2;
    public static final byte LINEBREAK_INSIDEACHAR = 3;

    private final String language;

    public LineBreaker(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public void setLineBreaks(char[] data, int offset, int length, byte[] breaks) {
        int end = offset + length;
        for (int i = offset; i < end; i++) {
            char c = data[i];
            if (Character.isHighSurrogate(c) && i + 1 < end && Character.isLowSurrogate(data[i + 1])) {
                breaks[i] = LINEBREAK_INSIDEACHAR;
                continue;
            }
            if (i == end - 1) {
                breaks[i] = LINEBREAK_MUSTBREAK;
                continue;
            }
            if (c == '\n' || c == '\r' && data[i + 1] != '\n' || c == '\u2028' || c == '\u2029') {
                breaks[i] = LINEBREAK_MUSTBREAK;
                continue;
            }
            char next = data[i + 1];
            breaks[i] = breakBetween(c, next) ? LINEBREAK_ALLOWBREAK : LINEBREAK_NOBREAK;
        }
    }

    /** Sets every code in [start, end) to value (used when the text is laid out char by char). */
    public void forceLineBreaks(int start, int end, byte[] breaks, byte value) {
        for (int i = start; i < end; i++) {
            breaks[i] = value;
        }
    }

    private static boolean breakBetween(char before, char after) {
        if (isNoBreakSpace(before) || isNoBreakSpace(after) || after == '\u200D' || before == '\u200D') {
            return false;
        }
        if (isSpace(after)) {
            return false;
        }
        if (isOpening(before) || isClosing(after) || isNonStarter(after)) {
            return false;
        }
        if (isSpace(before) || before == '\u200B' || before == '-' && !Character.isDigit(after) || before == '\u00AD') {
            return true;
        }
        if (isIdeographic(before) || isIdeographic(after)) {
            return true;
        }
        if (isClosing(before) && !Character.isLetterOrDigit(after)) {
            return false;
        }
        return isClosing(before) || before == '/' || before == '?' && !Character.isLetterOrDigit(after)
                || before == '!' && !Character.isLetterOrDigit(after);
    }

    private static boolean isSpace(char c) {
        return c == ' ' || c == '\t' || c == '\u3000' || c >= '\u2000' && c <= '\u200A' && c != '\u2007';
    }

    private static boolean isNoBreakSpace(char c) {
        return c == '\u00A0' || c == '\u2007' || c == '\u202F' || c == '\u2060' || c == '\uFEFF';
    }

    private static boolean isOpening(char c) {
        return "([{\u2018\u201C\u3008\u300A\u300C\u300E\u3010\u3014\u3016\uFF08\uFF3B\uFF5B\u00AB".indexOf(c) >= 0;
    }

    private static boolean isClosing(char c) {
        return ")]},.;:!?\u2019\u201D\u3001\u3002\u3009\u300B\u300D\u300F\u3011\u3015\u3017\uFF09\uFF3D\uFF5D"
                .indexOf(c) >= 0 || "\uFF0C\uFF0E\uFF1A\uFF1B\uFF01\uFF1F\u00BB\u2026".indexOf(c) >= 0;
    }

    private static boolean isNonStarter(char c) {
        return "\u3005\u301C\u309B\u309C\u309D\u309E\u30A0\u30FB\u30FC\u30FD\u30FE\uFF5E\u2014".indexOf(c) >= 0
                || c >= '\u3041' && c <= '\u3049' && c % 2 == 1;
    }

    private static boolean isIdeographic(char c) {
        return c >= '\u2E80' && c <= '\u9FFF' || c >= '\uF900' && c <= '\uFAFF' || c >= '\uFF00' && c <= '\uFFEF'
                || c >= '\uAC00' && c <= '\uD7AF';
    }
}
