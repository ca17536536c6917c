// Stand-in for the moai framework's UpgradeTableException (the maker's, not served): written from the project's callers.
package moai.storage;

/** A table's declared columns cannot be reached from the columns it has (see Domain.upgradeTable). */
public class UpgradeTableException extends RuntimeException {
    public UpgradeTableException(String message) {
        super(message);
    }

    public UpgradeTableException(String message, Throwable cause) {
        super(message, cause);
    }
}
