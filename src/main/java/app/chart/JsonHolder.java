/*
 * Keeps raw JSON text in static fields shared by all instances and parses it on request. Text that
 * fails to parse leaves the previously parsed object as the result.
 */
package app.chart;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHolder {
    static String jsonText;
    static JSONObject json;
    public JsonHolder(String jsonText){
        JsonHolder.jsonText = jsonText;
    }
    public JSONObject getJson(){
        try {
            json = new JSONObject(jsonText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
