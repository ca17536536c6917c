// Stand-in for AndroidX ContextCompat under the short name 'a_2' the callers import (androidx.core.content.a_2):
// written from the project's callers; each member hands on to the served androidx.core.content.ContextCompat.
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class a_2 {
    private a_2() {
    }

    /** The color of a color resource, as ContextCompat.getColor. */
    public static int o(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    /** The color of a color resource (callers pass it to setTextColor), as ContextCompat.getColor. */
    public static int d(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    /** A drawable resource, as ContextCompat.getDrawable. */
    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }
}
