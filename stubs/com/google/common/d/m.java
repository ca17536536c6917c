// Stand-in for Guava's Files under its minified name (com.google.common.d.m), which the callers use:
// written from the project's callers; each member hands on to the served com.google.common.io.Files.
package com.google.common.d;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

public final class m {
    private m() {
    }

    /** Copies all bytes of {@code from} into {@code to}, as Files.copy(File, File). */
    public static void a(File from, File to) throws IOException {
        Files.copy(from, to);
    }
}
