// Stand-in for Stetho's dumpapp plugin API under the minified names the callers use (com.facebook.stetho.b = dumpapp; the served stetho 1.6.0 holds DumperPlugin/DumperContext/DumpException, but the callers call kA/kB/kC, not getStdout/getStderr/getArgsAsList).
// i is DumperContext: kA() = stdout, kB() = stderr, kC() = the arguments.
package com.facebook.stetho.b;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class i {
    private final PrintStream stdout;
    private final PrintStream stderr;
    private final List<String> args;

    public i(PrintStream stdout, PrintStream stderr, List<String> args) {
        this.stdout = stdout;
        this.stderr = stderr;
        this.args = args == null ? new ArrayList<String>() : args;
    }

    public PrintStream kA() {
        return stdout;
    }

    public PrintStream kB() {
        return stderr;
    }

    public List<String> kC() {
        return args;
    }
}
