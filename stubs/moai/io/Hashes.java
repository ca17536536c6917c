// Stand-in for the moai framework's Hashes (the maker's, not served): written from the project's callers.
package moai.io;

/** BKDR string hashes (seed 131), as the app keys files and rows by them. */
public final class Hashes {
    private Hashes() {
    }

    public static int BKDRHashInt(String value) {
        int hash = 0;
        if (value != null) {
            for (int i = 0; i < value.length(); i++) {
                hash = hash * 131 + value.charAt(i);
            }
        }
        return hash;
    }

    /** The int hash with the sign bit cleared. */
    public static int BKDRHashPositiveInt(String value) {
        return BKDRHashInt(value) & 0x7fffffff;
    }

    public static long BKDRHashLong(String value) {
        long hash = 0;
        if (value != null) {
            for (int i = 0; i < value.length(); i++) {
                hash = hash * 131 + value.charAt(i);
            }
        }
        return hash;
    }
}
