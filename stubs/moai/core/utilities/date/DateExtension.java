// Stand-in for the moai framework's DateExtension (the maker's, not served): written from the project's callers.
package moai.core.utilities.date;

import java.util.Date;

/** Date helpers. */
public final class DateExtension {
    private DateExtension() {
    }

    /** The date at {@code millis} since the epoch. */
    public static Date timeToDate(long millis) {
        return new Date(millis);
    }
}
