/*
 * Deserialises a JSON array with Gson into a List of itemClass instances, and turns any parse
 * failure into a null result.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Reads a JSON array into a list of the given class, field by field.
 */
public class JsonListUtil {

    /**
     * @return the list, or null when the text is not an array of that class
     */
    public static List parseList(String json, Class<?> itemClass) {
        try {
            // The parameterised type tells Gson the item class, so items become itemClass objects
            // rather than generic maps.
            return new Gson().fromJson(json, TypeToken.getParameterized(List.class, itemClass).getType());
        } catch (JsonParseException e) {
            return null;
        }
    }
}
