/*
 * Shared Gson instance that pretty-prints and writes NaN and infinite floats instead of rejecting
 * them.
 */
package instr.context.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtil {
    public static Gson gson = new GsonBuilder()
            .serializeSpecialFloatingPointValues()
            .setPrettyPrinting()
            .create();
    public static String toJson(Object t){
        return gson.toJson(t);
    }
}
