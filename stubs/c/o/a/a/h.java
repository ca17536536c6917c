// Stand-in for androidx VectorDrawableCompat's create under the minified name the callers use
// (c.o.a.a.h.a(resources, id, theme)): hands on to ResourcesCompat, which inflates vector and
// other drawables alike.
package c.o.a.a;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

public final class h {
    private h() {
    }

    public static Drawable a(Resources resources, int resId, Resources.Theme theme) {
        try {
            return ResourcesCompat.getDrawable(resources, resId, theme);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
