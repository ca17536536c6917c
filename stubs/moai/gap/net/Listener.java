// Stand-in for the moai framework's gap.net Listener (the maker's, not served): written from the project's callers.
package moai.gap.net;

/** Events of a {@link Client}'s connection; every method does nothing unless overridden. */
public class Listener {
    public void connected(Connection connection) {
    }

    public void disconnected(Connection connection) {
    }

    public void received(Connection connection, Object object) {
    }

    /** Called on each turn of the update loop while the connection has nothing left to send. */
    public void idle(Connection connection) {
    }

    public void onNetworkError(Throwable throwable) {
    }

    /** Lets the listener map the host name before connecting (an HTTP-DNS answer); default: unchanged. */
    public String onDNSLookup(String domain) {
        return domain;
    }
}
