/*
 * Holds one Gson instance, made with the helper, that turns objects into JSON text and back.
 */
package json;

import com.google.gson.Gson;

/**
 * Reads and writes the saved models as JSON through Gson.
 */
public class GsonHelper {
    private final Gson gson = new Gson();

    /**
     * A null string gives null.
     */
    public <T> T fromJson(String json, Class<T> type) {
        return json == null ? null : gson.fromJson(json, type);
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
