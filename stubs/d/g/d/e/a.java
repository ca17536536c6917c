// Stand-in for the performance-monitor SDK's default plugin listener under the minified name the callers
// use (d.g.d.e.a; the maker's SDK, not served): written from the project's callers. The SDK hands every
// issue a plugin finds to onReportIssue; by default it only goes to the log, and the app's listener
// overrides it to send the issue on.
package d.g.d.e;

import android.content.Context;
import android.util.Log;

import d.g.d.f.b_2;

public class a {
    private static final String TAG = "DefaultPluginListener";

    /** The context is the app's; the default listener needs nothing from it. */
    public a(Context context) {
    }

    public void onReportIssue(b_2 issue) {
        Log.i(TAG, "report issue content: " + issue);
    }
}
