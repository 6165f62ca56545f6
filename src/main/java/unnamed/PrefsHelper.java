/*
 * Reads and writes plain strings and a Gson-serialized template list in one private
 * SharedPreferences file named "var_" plus the package name. Each method reopens that file and
 * stores the handle in the public prefs field, so prefs stays null until one of these methods has
 * run.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.rd.veuisdk.ae.model.AETemplateInfo;

import java.util.List;

public class PrefsHelper {
    public SharedPreferences prefs;
    private Context context;

    public PrefsHelper(Context context) {
        this.context = context;
    }

    public String getValue(String key) {
        String value = "";
        try {
            prefs = context.getSharedPreferences("var_" + context.getPackageName(), Context.MODE_PRIVATE);
            // A missing key, or any exception while opening the file, yields the empty string.
            value = prefs.getString(key, "");
        } catch (Exception e) {
        }
        return value;

    }

    public void putValue(String key, String value) {
        try {
            prefs = context.getSharedPreferences("var_" + context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            // commit writes synchronously before returning; its success flag is not checked, and
            // any exception is swallowed.
            editor.commit();
        } catch (Exception e) {
        }
    }


    public void saveTemplates(List<AETemplateInfo> list, String key) {
        prefs = context.getSharedPreferences("var_" + context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;

        editor = prefs.edit();

        GsonBuilder gson = new GsonBuilder();

        gson.serializeNulls();
        gson.enableComplexMapKeySerialization();
        gson.disableHtmlEscaping();
        gson.setPrettyPrinting();
        String json = gson.create().toJson(list);

        // The JSON is stored under the fixed key template_list, so each save replaces the
        // previously stored list.
        editor.putString("template_list", json);
        editor.commit();
    }


    public List<AETemplateInfo> loadTemplates(String key) {
        List<AETemplateInfo> storedHashMap;

        prefs = context.getSharedPreferences("var_" + context.getPackageName(), Context.MODE_PRIVATE);

        String json = prefs.getString("template_list", "");

        GsonBuilder gson = new GsonBuilder();

        // With nothing saved, the stored string is empty, and Gson returns null for empty input,
        // so callers get null rather than an empty list.
        storedHashMap = gson.create().fromJson(json, new TypeToken<List<AETemplateInfo>>() {
        }.getType());
        return storedHashMap;
    }

}
