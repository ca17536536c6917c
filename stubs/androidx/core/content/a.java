// Stand-in for AndroidX ContextCompat under its minified name (androidx.core.content.a), which the callers
// use: written from the project's callers; each member hands on to the served androidx.core.content.ContextCompat.
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class a {
    private a() {
    }

    /** The color of a color resource, as ContextCompat.getColor. */
    public static int a(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    /** The color of a color resource (callers pass it to setTextColor / setTint), as ContextCompat.getColor. */
    public static int b(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    /** The color of a color resource (callers pass it to setBorderColor / setTextColor), as ContextCompat.getColor. */
    public static int o(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    /** A drawable resource, as ContextCompat.getDrawable. */
    public static Drawable c(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }
}
