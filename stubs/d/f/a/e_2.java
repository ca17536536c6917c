// Stand-in for RxPermissions under the short name its caller imports (d.f.a.e_2; the RxJava 1 line, not served):
// written from the project's callers; hands on to the RxPermissions stand-in.
package d.f.a;

import android.app.Activity;

import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Observable;

public class e_2 extends RxPermissions {

    public e_2(Activity activity) {
        super(activity);
    }

    /** setLogging */
    public void a(boolean logging) {
        setLogging(logging);
    }

    /** request: one value, true when every permission is granted. */
    public Observable<Boolean> a(String... permissions) {
        return request(permissions);
    }
}
