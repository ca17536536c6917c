// Stand-in for the maker's downloader library Hash (com.tencent.moai.downloader, not served): written from the project's callers.
package com.tencent.moai.downloader.algorithm;

/** A fixed 32-bit string hash (BKDR, seed 131), used for magic numbers and ids kept in files. */
public final class Hash {
    private Hash() {
    }

    public static int hashInt(String s) {
        int h = 0;
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                h = h * 131 + s.charAt(i);
            }
        }
        return h;
    }

    public static long hashLong(String s) {
        long h = 0;
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                h = h * 131 + s.charAt(i);
            }
        }
        return h;
    }
}
