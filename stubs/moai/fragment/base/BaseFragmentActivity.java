// Stand-in for the moai framework's BaseFragmentActivity (the maker's, not served): written from the project's callers.
package moai.fragment.base;

import android.app.Activity;
import android.os.Bundle;

import com.qmuiteam.qmui.arch.QMUIFragmentActivity;

import java.lang.ref.WeakReference;

/** The framework's fragment host; it remembers the activity in front ({@link #currentActivity}). */
public abstract class BaseFragmentActivity extends QMUIFragmentActivity {

    /** The activity last resumed (cleared when it is destroyed). */
    public static volatile WeakReference<Activity> currentActivity = new WeakReference<>(null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = new WeakReference<Activity>(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = new WeakReference<Activity>(this);
    }

    @Override
    protected void onDestroy() {
        if (currentActivity.get() == this) {
            currentActivity = new WeakReference<>(null);
        }
        super.onDestroy();
    }
}
