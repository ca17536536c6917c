// Stand-in for RxBinding's RxView under the minified name the callers use (d.e.a.a.a; RxBinding is
// served, but not under this name): written from the project's callers. a(view) = RxView.clicks(view),
// an observable that emits on each click of the view.
package d.e.a.a;

import android.view.View;

import com.jakewharton.rxbinding.view.RxView;

import rx.Observable;

public final class a {
    private a() {
    }

    public static Observable<Void> a(View view) {
        return RxView.clicks(view);
    }
}
