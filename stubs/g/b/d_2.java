// Stand-in for the captcha SDK's JSON object under its minified name (the maker's SDK, not served):
// the callers read the verify result with c(name) (an int) and a(name) (a value); it is an
// org.json.JSONObject with those two readers.
package g.b;

import org.json.JSONException;
import org.json.JSONObject;

public class d_2 extends JSONObject {
    public d_2() {
        super();
    }

    public d_2(String json) throws JSONException {
        super(json);
    }

    /** The int under name, or 0 when it is missing or not a number. */
    public int c(String name) {
        return optInt(name, 0);
    }

    /** The value under name, or null when it is missing. */
    public Object a(String name) {
        return opt(name);
    }
}
