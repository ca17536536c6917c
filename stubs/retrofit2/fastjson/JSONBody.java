// Stand-in for the app's Retrofit fork's JSONBody (the fork is not served): a request body holding one JSON
// object ("application/json; charset=utf-8"), built field by field with fastjson.
package retrofit2.fastjson;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public final class JSONBody extends RequestBody {
    public static final MediaType CONTENT_TYPE = MediaType.parse("application/json; charset=utf-8");

    private final JSONObject fields;
    private final byte[] bytes;

    private JSONBody(JSONObject fields) {
        this.fields = fields;
        this.bytes = JSON.toJSONString(fields).getBytes(StandardCharsets.UTF_8);
    }

    public Object field(String name) {
        return fields.get(name);
    }

    public int size() {
        return fields.size();
    }

    @Override
    public MediaType contentType() {
        return CONTENT_TYPE;
    }

    @Override
    public long contentLength() {
        return bytes.length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        sink.write(bytes);
    }

    public static final class Builder {
        private final JSONObject fields = new JSONObject(true);

        public Builder addField(String name, Object value) {
            if (name == null) {
                throw new NullPointerException("name == null");
            }
            fields.put(name, value);
            return this;
        }

        public JSONBody build() {
            return new JSONBody(fields);
        }
    }
}
