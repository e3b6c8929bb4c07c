package app.core;

import android.os.Parcel;

import org.json.JSONObject;

/**
 * A node of the cloud disk, a folder or a file (also known as core.NodeItem). Items are equal when
 * their keys are, so a reloaded row still matches the selection.
 */
public abstract class CloudItem extends CloudFile {
    public String key;
    public String date;
    private String encodedData;

    protected CloudItem(JSONObject json) {
        super(json);
        key = json.optString("key");
        date = json.optString("date");
    }

    protected CloudItem(Parcel in) {
        super(in);
        key = in.readString();
        date = in.readString();
        encodedData = in.readString();
    }

    /** A folder or a file, as the listing's "type" says. */
    public static CloudItem fromJson(JSONObject json) {
        return "folder".equals(json.optString("type")) ? new FolderItem(json) : new FileItem(json);
    }

    public static boolean isFile(CloudItem item) {
        return item instanceof FileItem;
    }

    /** Only files can be selected. */
    public static boolean isCheckable(CloudItem item) {
        return isFile(item);
    }

    public String getFileName() {
        return name;
    }

    public void setEncodedData(String encodedData) {
        this.encodedData = encodedData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(key);
        dest.writeString(date);
        dest.writeString(encodedData);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CloudItem && key.equals(((CloudItem) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
