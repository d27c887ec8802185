package backend;

import java.util.LinkedHashMap;

/** A whole reply body: success, msg, result and errorcode, plus any top-level field a handler puts. */
public class Reply extends LinkedHashMap<String, Object> {
    public Reply(Object result) {
        put("success", true);
        put("msg", "");
        put("result", result);
        put("errorcode", "");
    }

    @Override
    public Reply put(String key, Object value) {
        super.put(key, value);
        return this;
    }
}
