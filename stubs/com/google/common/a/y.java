// Stand-in for Guava's Splitter under its minified name (com.google.common.a.y), which the callers use:
// written from the project's callers; it hands on to the served com.google.common.base.Splitter.
package com.google.common.a;

import com.google.common.base.Splitter;

public final class y {
    private final Splitter splitter;

    private y(Splitter splitter) {
        this.splitter = splitter;
    }

    /** A splitter on the given separator, as Splitter.on(String). */
    public static y aj(String separator) {
        return new y(Splitter.on(separator));
    }

    /** The parts of the sequence, as Splitter.split. */
    public Iterable<String> E(CharSequence sequence) {
        return splitter.split(sequence);
    }
}
