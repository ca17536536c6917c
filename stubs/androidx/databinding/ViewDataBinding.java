// Stand-in for androidx.databinding's ViewDataBinding (databinding-runtime, not served): the base of
// generated data bindings, a view binding over one root view. Written from the project's callers
// (eink/DataBinderMapperImpl uses it as the mappers' result type).
package androidx.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public abstract class ViewDataBinding implements ViewBinding {
    private final View mRoot;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mRoot = root;
    }

    @NonNull
    @Override
    public View getRoot() {
        return mRoot;
    }
}
