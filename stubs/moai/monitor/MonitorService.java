// Stand-in for the moai framework's monitor MonitorService (the maker's, not served): written from the project's callers.
package moai.monitor;

import moai.monitor.fps.FpsArgs;

/** Makes and stops monitors. */
public final class MonitorService {
    private MonitorService() {
    }

    /** A frame monitor that logs the main thread's stacks when frames drop; call start(). */
    public static FpsMonitor getDropStackFpsMonitor(FpsArgs.Builder builder) {
        return new FpsMonitor(builder.build());
    }

    public static void stopMonitor(FpsMonitor monitor) {
        if (monitor != null) {
            monitor.stop();
        }
    }
}
