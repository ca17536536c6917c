// Stand-in for the moai framework's Sdcards (the maker's, not served): written from the project's callers.
package moai.io;

import android.os.Environment;

/** External storage state. */
public final class Sdcards {
    private Sdcards() {
    }

    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
