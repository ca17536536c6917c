// Stand-in for the moai framework's HttpDns (the maker's, not served): written from the project's callers.
package moai.httpdns;

/** Name resolution over HTTP with the system resolver as fallback; callers only tell the two apart. */
public final class HttpDns {
    /** Where an address came from. */
    public enum DnsType {
        HTTP,
        SYSTEM
    }

    private HttpDns() {
    }
}
