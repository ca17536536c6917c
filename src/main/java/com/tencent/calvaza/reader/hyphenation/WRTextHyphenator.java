/*
 * Shared, lazily created hyphenator that is always a WRTextTeXHyphenator. getInfo pads the
 * lowercased word with spaces, lets the subclass's hyphenate fill the break flags, and then
 * overrides them based on the word's original characters.
 */
package com.tencent.calvaza.reader.hyphenation;

import android.content.Context;

import com.tencent.calvaza.reader.domain.Paragraph;

public abstract class WRTextHyphenator {

	private static WRTextHyphenator ourInstance = null;

	public static WRTextHyphenator Instance() {
		if (ourInstance == null) {
			ourInstance = new WRTextTeXHyphenator();
		}
		return ourInstance;
	}

    /**
     * Unloads the shared instance before dropping it, so the next Instance call creates a fresh
     * one.
     */
    public static void deleteInstance() {
        if (ourInstance != null) {
	        ourInstance.unload();
            ourInstance = null;
        }

    }

	protected WRTextHyphenator() {
	}

	public abstract void unload();

	public abstract void load(Context mContext, String key);

	protected abstract void hyphenate(char[] word, boolean[] result,
									  int word_len);

	public WRTextHyphenationInfo getInfo(Paragraph.Word word) {
		final int len = word.getActuallyLength();
		final boolean[] wordData = new boolean[len];

		final char[] fullWord = new char[len + 2];
		final char[] data = word.getData();
		fullWord[0] = ' ';
		int offset = word.getOffset();
		for (int i = 0; i < len; ++i, ++offset) {
			final char chr = data[offset];

			if (chr == '\'' || chr == '^' || Character.isLetter(chr)) {
				wordData[i] = true;
				fullWord[i + 1] = Character.toLowerCase(chr);
			} else {
				fullWord[i + 1] = ' ';
			}
		}
		fullWord[len + 1] = ' ';
		final WRTextHyphenationInfo info = new WRTextHyphenationInfo(fullWord.length);

		final boolean[] result = info.Mask;
		hyphenate(fullWord, result, fullWord.length);

		// Position i is the gap before word character i, so offset trails one behind and
		// data[offset] is the character just before that gap.
		offset = word.getOffset() - 1;
		for (int i = 0; i <= len; ++i) {
			// No break within two characters of either end: for "hello", which has length 5, only
			// positions 2 and 3 can stay true.
			if ((i < 2) || (i > len - 2)) {
				result[i] = false;
			} else {
				final char chr = data[offset];
				// A break after a hyphen needs two letters before it and two after: in
				// "well-known", position 5 checks l, l, k and n.
				if (chr == '-') {
					result[i] = (i >= 3)
							&& wordData[i - 3]
							&& wordData[i - 2]
							&& wordData[i]
							&& wordData[i + 1];
				} else if (chr == (char) 173) {// soft hyphen always allows a break
					result[i] = true;
				} else {
					result[i] = result[i]
							&& wordData[i - 2]
							&& wordData[i - 1]
							&& wordData[i]
							&& wordData[i + 1];
				}
			}
			++offset;
		}
		return info;
	}
}
