// Stand-in for androidx NotificationManagerCompat under its minified name (androidx.core.app.f_2),
// which the callers use: written from the project's callers; each member hands on to the served
// androidx.core.app.NotificationManagerCompat.
package androidx.core.app;

import android.content.Context;

public final class f_2 {
    private final NotificationManagerCompat manager;

    private f_2(NotificationManagerCompat manager) {
        this.manager = manager;
    }

    /** The notification manager of the context, as NotificationManagerCompat.from(Context). */
    public static f_2 a(Context context) {
        return new f_2(NotificationManagerCompat.from(context));
    }

    /** Whether the user lets the app post notifications, as NotificationManagerCompat.areNotificationsEnabled(). */
    public boolean a() {
        return manager.areNotificationsEnabled();
    }
}
