// Stand-in for Guava's Ints under its minified name (com.google.common.f.d), which the callers use:
// written from the project's callers; it hands on to the served com.google.common.primitives.Ints.
package com.google.common.f;

import com.google.common.primitives.Ints;

public final class d {
    private d() {
    }

    /** The decimal integer the string holds, or null when it holds none, as Ints.tryParse. */
    public static Integer ap(String string) {
        return Ints.tryParse(string);
    }
}
