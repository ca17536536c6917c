// Stand-in for androidx.databinding's DataBinderMapper (databinding-runtime, not served): one module's
// table from layout ids and tags to generated bindings, and from binding ids to their names. Written
// from the project's callers (eink/DataBinderMapperImpl).
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId);

    public abstract int getLayoutId(String tag);

    public abstract String convertBrIdToString(int id);

    /** The mappers of the modules this one depends on; none unless a module names them. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
