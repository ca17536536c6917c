package com.tencent.calvaza.reader.hyphenation;

import android.content.Context;

import java.util.HashMap;

/**
 * The TeX (Liang) hyphenator: patterns come from the assets' pattern file (PatterReader, one
 * pattern a line); a word's gaps take the highest value of every pattern that matches around
 * them, and an odd value allows a break there. load does nothing while patterns are loaded.
 */
public class WRTextTeXHyphenator extends WRTextHyphenator {
    private final HashMap<WRTextTeXHyphenationPattern, WRTextTeXHyphenationPattern> myPatternTable = new HashMap<>();
    private String myLanguage;

    WRTextTeXHyphenator() {
    }

    void addPattern(WRTextTeXHyphenationPattern pattern) {
        myPatternTable.put(pattern, pattern);
    }

    @Override
    public void load(Context mContext, String key) {
        if (key != null && key.equals(myLanguage) && !myPatternTable.isEmpty()) {
            return;
        }
        unload();
        myLanguage = key;
        new PatterReader(mContext, this).load();
    }

    @Override
    public void unload() {
        myPatternTable.clear();
        myLanguage = null;
    }

    /**
     * word holds word_len characters, the word padded with a space at each end; result[i] tells
     * whether a break may follow the word's i-th character (result[0] is the gap before it).
     */
    @Override
    protected void hyphenate(char[] word, boolean[] result, int word_len) {
        if (myPatternTable.isEmpty()) {
            for (int i = 0; i < word_len - 1 && i < result.length; ++i) {
                result[i] = false;
            }
            return;
        }
        final byte[] values = new byte[word_len + 1];
        final WRTextTeXHyphenationPattern key = new WRTextTeXHyphenationPattern(word, 0, 0, false);
        for (int start = 0; start < word_len - 1; ++start) {
            for (int length = 1; start + length <= word_len; ++length) {
                key.update(word, start, length);
                final WRTextTeXHyphenationPattern pattern = myPatternTable.get(key);
                if (pattern != null) {
                    pattern.apply(values, start);
                }
            }
        }
        for (int i = 0; i < word_len - 1 && i < result.length; ++i) {
            result[i] = (values[i + 1] % 2) == 1;
        }
    }
}
