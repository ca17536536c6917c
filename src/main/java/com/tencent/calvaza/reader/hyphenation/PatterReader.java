/*
 * Loads English hyphenation patterns from the asset hyphenationPatterns/en.pattern into a
 * WRTextTeXHyphenator. load opens the file and getString reads it as UTF-8 line by line. For each
 * line, characterDataHandler appends the characters to a growing buffer, and addElementHandler
 * turns what is buffered into one pattern and empties the buffer. The buffer and its length are
 * shared by these two calls, so each append must be flushed before the next line is read.
 */
package com.tencent.calvaza.reader.hyphenation;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class PatterReader {

	private char[] myBuffer = new char[10];
	private int myBufferLength;
	private final WRTextTeXHyphenator myHyphenator;
	private Context mContext;

	public PatterReader(Context mContext, WRTextTeXHyphenator hyphenator) {
		this.mContext = mContext;
		this.myHyphenator = hyphenator;

	}

	private InputStream getAssetsPattern(String lang) throws IOException {

		String filePath = "hyphenationPatterns/" + lang + ".pattern";
        return mContext.getAssets().open(filePath);
	}

    public boolean addElementHandler() {
        // An empty line leaves the buffer empty, so no pattern is added; the method always returns
        // false.
        if (myBufferLength != 0) {
            myHyphenator.addPattern(new WRTextTeXHyphenationPattern(myBuffer, 0, myBufferLength, true));
        }
        myBufferLength = 0;
        return false;
    }

	public void characterDataHandler(char[] byteArray, int start, int length) {
		int realLength = myBufferLength + length;
		if (realLength > myBuffer.length) {
			// The buffer grows to the needed size plus ten spare chars: with 0 chars buffered, a
			// 12-char line gives a 22-char array.
			char[] newBuffer = new char[realLength + 10];
			if (myBufferLength > 0) {
				System.arraycopy(myBuffer, 0, newBuffer, 0, myBufferLength);
			}
			myBuffer = newBuffer;
		}
		System.arraycopy(byteArray, start, myBuffer, myBufferLength, length);
		myBufferLength = realLength;
	}

	public void getString(InputStream is) throws IOException {

		String line;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        while ((line = br.readLine()) != null) {

            char[] byteArray = line.toCharArray();
            characterDataHandler(byteArray, 0, byteArray.length);
            addElementHandler();
        }
        br.close();

	}


    public void load() {
        InputStream is;
        try {
            is = getAssetsPattern("en");
            try {
                getString(is);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
