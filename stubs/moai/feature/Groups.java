// Stand-in for the moai framework's feature Groups (the maker's, not served): written from the project's callers.
package moai.feature;

/** The sections the feature switches are listed under on the debug screens. */
public enum Groups {
    NONE("未分组"),
    FEATURE("功能"),
    CONFIG("配置"),
    DEBUG("调试"),
    PERFORMANCE("性能"),
    PRELOAD("预加载");

    private final String mDescription;

    Groups(String description) {
        mDescription = description;
    }

    public String description() {
        return mDescription;
    }
}
