// Stand-in for ExpiringMap's ExpirationPolicy (net.jodah:expiringmap, not on the build's class path; the first commit
// holds only ExpiringValue and internal/ of that library): the enum ExpiringValue names, with the library's two policies.
package net.jodah.expiringmap;

/**
 * How an entry's expiration time is counted.
 */
public enum ExpirationPolicy {
    /** Counted from the entry's last access (a read or a write). */
    ACCESSED,
    /** Counted from the entry's creation or last replacement. */
    CREATED
}
