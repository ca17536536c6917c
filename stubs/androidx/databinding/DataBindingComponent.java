// Stand-in for androidx.databinding's DataBindingComponent (databinding-runtime, not served): the
// holder of a module's binding adapters, passed through the mappers. Written from the project's
// callers (eink/DataBinderMapperImpl).
package androidx.databinding;

public interface DataBindingComponent {
}
