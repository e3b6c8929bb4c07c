package core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.CloudItem;
import app.core.ItemList;

/**
 * One page of a listing. A non-zero error code means the access key was not accepted.
 */
public class FileListResponse extends ItemList {
    private final int errorCode;
    private final boolean canLoadMore;

    public FileListResponse(JSONObject json) throws JSONException {
        errorCode = json.getInt("errorCode");
        canLoadMore = json.optBoolean("canLoadMore");
        JSONArray items = json.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            add(CloudItem.fromJson(items.getJSONObject(i)));
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean canLoadMore() {
        return canLoadMore;
    }
}
