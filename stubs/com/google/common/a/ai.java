// Stand-in for Guava's Strings under its minified name (com.google.common.a.ai), which the callers use:
// written from the project's callers; each member hands on to the served com.google.common.base.Strings.
package com.google.common.a;

import com.google.common.base.Strings;

public final class ai {
    private ai() {
    }

    /** True for null or "", as Strings.isNullOrEmpty. */
    public static boolean isNullOrEmpty(String string) {
        return Strings.isNullOrEmpty(string);
    }

    /** "" for null, else the string itself, as Strings.nullToEmpty. */
    public static String al(String string) {
        return Strings.nullToEmpty(string);
    }
}
