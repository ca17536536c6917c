// Stand-in for Guava's Files under the minified name the callers use (d.c.b.d = com.google.common.io;
// Guava is served, but not under these member names): m.b(from, to) = Files.copy(from, to).
// Written from the project's callers.
package d.c.b.d;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

public final class m {
    private m() {
    }

    /** Copies every byte of from into to, replacing what to held. */
    public static void b(File from, File to) throws IOException {
        Files.copy(from, to);
    }
}
