/*
 * Holds one break flag per gap between adjacent characters; positions past the end report no
 * break.
 */
package com.tencent.calvaza.reader.hyphenation;

public final class WRTextHyphenationInfo {
	final boolean[] Mask;

	public WRTextHyphenationInfo(int lettersCount) {
		Mask = new boolean[lettersCount - 1];
	}

	public boolean isHyphenationPossible(int position) {
		return (position < Mask.length) && Mask[position];
	}
}
