// Stand-in for Stetho's dumpapp plugin API under the minified names the callers use (com.facebook.stetho.b = dumpapp; the served stetho 1.6.0 holds DumperPlugin/DumperContext/DumpException, but the callers call kA/kB/kC, not getStdout/getStderr/getArgsAsList).
// b_2 is DumpException.
package com.facebook.stetho.b;

public class b_2 extends Exception {
    public b_2(String message) {
        super(message);
    }
}
