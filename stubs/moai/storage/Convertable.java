// Stand-in for the moai framework's Convertable (the maker's, not served): written from the project's callers.
package moai.storage;

import android.database.Cursor;

/** Something that fills itself from the current row of a cursor. */
public interface Convertable {
    void convertFrom(Cursor cursor);
}
