/*
 * Turns each object in the reply's files array into a CloudFile, keeping array order.
 */
package core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.core.CloudFile;

/**
 * The files whose links now carry the expiry.
 */
public class ExpireResponse {
    private final ArrayList<CloudFile> files = new ArrayList<>();

    public ExpireResponse(JSONObject json) throws JSONException {
        // getJSONArray throws when files is missing, so the whole parse fails instead of yielding
        // an empty list.
        JSONArray array = json.getJSONArray("files");
        for (int i = 0; i < array.length(); i++) {
            files.add(new CloudFile(array.getJSONObject(i)));
        }
    }

    public ArrayList<CloudFile> getFiles() {
        return files;
    }
}
