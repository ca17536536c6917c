// Stand-in for Guava's Joiner under its minified name (com.google.common.a.m), which the callers use:
// written from the project's callers; each member hands on to the served com.google.common.base.Joiner.
package com.google.common.a;

import com.google.common.base.Joiner;

public final class m {
    private final Joiner joiner;

    private m(Joiner joiner) {
        this.joiner = joiner;
    }

    /** A joiner putting the separator between the parts, as Joiner.on(separator). */
    public static m ai(String separator) {
        return new m(Joiner.on(separator));
    }

    /** The same joiner that leaves null parts out, as Joiner.skipNulls(). */
    public m oW() {
        return new m(joiner.skipNulls());
    }

    /** The parts joined into one string, as Joiner.join(Iterable). */
    public String b(Iterable<?> parts) {
        return joiner.join(parts);
    }
}
