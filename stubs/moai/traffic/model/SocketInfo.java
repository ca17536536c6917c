// Stand-in for the moai framework's traffic SocketInfo (the maker's, not served): written from the project's callers.
package moai.traffic.model;

/** The far end of a monitored socket and the network it went over ("wifi", "mobile"). */
public class SocketInfo {
    public final String host;
    public final int port;
    public final String networkType;

    public SocketInfo(String host, int port, String networkType) {
        this.host = host;
        this.port = port;
        this.networkType = networkType;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getNetworkType() {
        return networkType;
    }
}
