package app.core;

import android.os.Parcel;

import org.json.JSONObject;

/**
 * A folder: path is the key its own listing is asked for with.
 */
public class FolderItem extends CloudItem {
    public String path;
    private String folderType;

    public FolderItem(JSONObject json) {
        super(json);
        path = json.optString("path");
        folderType = json.optString("folderType");
    }

    protected FolderItem(Parcel in) {
        super(in);
        path = in.readString();
        folderType = in.readString();
    }

    /** CLOUD, MY, COMPANY, PUBLIC, TRASH, GUEST, NOTIFICATION or FAVORITE. */
    public String getFolderType() {
        return folderType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(path);
        dest.writeString(folderType);
    }

    public static final Creator<FolderItem> CREATOR = new Creator<FolderItem>() {
        @Override
        public FolderItem createFromParcel(Parcel in) {
            return new FolderItem(in);
        }

        @Override
        public FolderItem[] newArray(int size) {
            return new FolderItem[size];
        }
    };
}
