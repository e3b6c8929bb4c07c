/*
 * A list of CloudItem built in array order from the JSON "items" array, each element made a folder
 * or a file by CloudItem.fromJson.
 */
package app.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The selected files, each with its download link.
 */
public class CloudListResponse extends ArrayList<CloudItem> {

    public CloudListResponse(JSONObject json) throws JSONException {
        // A missing "items" array throws JSONException here, which CloudRequest turns into a
        // ParseError.
        JSONArray items = json.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            add(CloudItem.fromJson(items.getJSONObject(i)));
        }
    }
}
