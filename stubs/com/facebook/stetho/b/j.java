// Stand-in for Stetho's dumpapp plugin API under the minified names the callers use (com.facebook.stetho.b = dumpapp; the served stetho 1.6.0 holds DumperPlugin/DumperContext/DumpException, but the callers call kA/kB/kC, not getStdout/getStderr/getArgsAsList).
// j is DumperPlugin. asDumperPlugin() hands one to the real Stetho dumpapp.
package com.facebook.stetho.b;

import com.facebook.stetho.dumpapp.DumpException;
import com.facebook.stetho.dumpapp.DumperContext;
import com.facebook.stetho.dumpapp.DumperPlugin;

public interface j {
    String getName();

    void dump(i dumperContext) throws b_2;

    static DumperPlugin asDumperPlugin(final j plugin) {
        return new DumperPlugin() {
            @Override
            public String getName() {
                return plugin.getName();
            }

            @Override
            public void dump(DumperContext dumpContext) throws DumpException {
                try {
                    plugin.dump(new i(dumpContext.getStdout(), dumpContext.getStderr(), dumpContext.getArgsAsList()));
                } catch (b_2 e) {
                    throw new DumpException(e.getMessage());
                }
            }
        };
    }
}
