package com.tencent.calvaza.reader.hyphenation;

import java.util.Arrays;

/**
 * One TeX hyphenation pattern (Liang), e.g. ".ach4" or "1ba": its letters, and with values the
 * digit before each letter gap (0 where none is given). A '.' (word edge in pattern files) is
 * stored as ' ', the padding WRTextHyphenator puts around a word. Patterns are equal when their
 * letters are, so a values-less pattern serves as the lookup key of a loaded one.
 */
public class WRTextTeXHyphenationPattern {
    private char[] mySymbols;
    private int myLength;
    private final byte[] myValues;
    private int myHashCode;

    public WRTextTeXHyphenationPattern(char[] pattern, int offset, int length, boolean useValues) {
        if (useValues) {
            int letters = 0;
            for (int i = 0; i < length; ++i) {
                if (!Character.isDigit(pattern[offset + i])) {
                    ++letters;
                }
            }
            mySymbols = new char[letters];
            myValues = new byte[letters + 1];
            int k = 0;
            for (int i = 0; i < length; ++i) {
                final char c = pattern[offset + i];
                if (Character.isDigit(c)) {
                    myValues[k] = (byte) (c - '0');
                } else {
                    mySymbols[k++] = c == '.' ? ' ' : c;
                }
            }
            myLength = letters;
        } else {
            mySymbols = pattern;
            myLength = length;
            myValues = null;
            reset(offset, length);
            return;
        }
        myHashCode = 0;
    }

    /** Points a lookup key (made without values over a shared buffer) at another stretch of it. */
    void update(char[] symbols, int offset, int length) {
        mySymbols = symbols;
        reset(offset, length);
    }

    private int myOffset;

    private void reset(int offset, int length) {
        myOffset = offset;
        myLength = length;
        myHashCode = 0;
    }

    public int length() {
        return myLength;
    }

    /** Raises mask[position + i] to this pattern's value at gap i, for every gap. */
    void apply(byte[] mask, int position) {
        if (myValues == null) {
            return;
        }
        for (int i = 0; i <= myLength && position + i < mask.length; ++i) {
            if (myValues[i] > mask[position + i]) {
                mask[position + i] = myValues[i];
            }
        }
    }

    private char symbolAt(int i) {
        return mySymbols[(myValues == null ? myOffset : 0) + i];
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WRTextTeXHyphenationPattern)) {
            return false;
        }
        final WRTextTeXHyphenationPattern other = (WRTextTeXHyphenationPattern) o;
        if (myLength != other.myLength) {
            return false;
        }
        for (int i = 0; i < myLength; ++i) {
            if (symbolAt(i) != other.symbolAt(i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        if (myHashCode == 0) {
            int h = 0;
            for (int i = 0; i < myLength; ++i) {
                h = 31 * h + symbolAt(i);
            }
            myHashCode = h;
        }
        return myHashCode;
    }

    @Override
    public String toString() {
        char[] letters = new char[myLength];
        for (int i = 0; i < myLength; ++i) {
            letters[i] = symbolAt(i);
        }
        return new String(letters) + (myValues == null ? "" : Arrays.toString(myValues));
    }
}
