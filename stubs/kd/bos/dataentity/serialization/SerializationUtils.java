// Stand-in for the host platform's SerializationUtils: hands on to Gson.
package kd.bos.dataentity.serialization;

import com.google.gson.Gson;

public final class SerializationUtils {

    private SerializationUtils() {
    }

    public static String toJsonString(Object value) {
        return new Gson().toJson(value);
    }
}
