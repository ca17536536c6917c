// Stand-in for the performance-monitor SDK's issue class under the minified name the callers use
// (d.g.d.f.b_2; the maker's SDK, not served): written from the project's callers. An issue a plugin
// found; the app's listener reports its text (toString) to the crash report.
package d.g.d.f;

public class b_2 {
    private final String tag;
    private final String key;
    private final String content;

    public b_2(String tag, String key, String content) {
        this.tag = tag;
        this.key = key;
        this.content = content;
    }

    public String getTag() {
        return tag;
    }

    public String getKey() {
        return key;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "tag[" + tag + "] key[" + key + "] content[" + content + "]";
    }
}
