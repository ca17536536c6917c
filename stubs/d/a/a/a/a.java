// Stand-in for the build's outlined string-builder helper under the minified name the callers use
// (d.a.a.a.a; no served library holds it): written from the project's callers. Only the string
// members: b(s) starts a StringBuilder with s; a(value, sb) appends value and gives the text;
// a(owner, drawableRes, imageView) shows a drawable resource in an image view; a(observable)
// runs an observable for its side effects; a(themeResId, colorIndex, textView) colours a text view from a theme.
package d.a.a.a;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tencent.calvaza.reader.theme.ThemeManager;

public final class a {
    private a() {
    }

    public static StringBuilder b(String start) {
        return new StringBuilder(start);
    }

    /** The same fire-and-forget run of an observable under its other minified name (a token refresh). */
    public static <T> void b(rx.Observable<T> observable) {
        a(observable);
    }

    public static String a(Object value, StringBuilder builder) {
        return builder.append(value).toString();
    }

    /**
     * The outlined fire-and-forget run of an observable (the timeline refresh after an unfollow):
     * it is subscribed with no handlers, and an error it gives is dropped.
     */
    public static <T> void a(rx.Observable<T> observable) {
        observable.subscribe(new rx.functions.Action1<T>() {
            @Override
            public void call(T t) {
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
            }
        });
    }

    /**
     * The outlined "show this drawable resource in that image view" the audio icons call: the
     * drawable is loaded with the owner view's context.
     */
    public static void a(View owner, int drawableRes, ImageView target) {
        target.setImageDrawable(ContextCompat.getDrawable(owner.getContext(), drawableRes));
    }

    /**
     * The outlined theme step of the reader bars' updateTheme: the text view takes the colour at
     * colorIndex of the theme themeResId (as the catalogue title and header bars colour theirs).
     */
    public static void a(int themeResId, int colorIndex, TextView target) {
        target.setTextColor(ThemeManager.getInstance().getColorInTheme(themeResId, colorIndex));
    }
}
