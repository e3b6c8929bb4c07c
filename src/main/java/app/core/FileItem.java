/*
 * The file kind of CloudItem, adding no fields. Its CREATOR brings a parcelled FileItem back as a
 * FileItem, which CloudItem.isFile and isCheckable depend on.
 */
package app.core;

import android.os.Parcel;

import org.json.JSONObject;

/**
 * A file of the cloud disk.
 */
public class FileItem extends CloudItem {

    public FileItem(JSONObject json) {
        super(json);
    }

    protected FileItem(Parcel in) {
        super(in);
    }

    public static final Creator<FileItem> CREATOR = new Creator<FileItem>() {
        @Override
        public FileItem createFromParcel(Parcel in) {
            return new FileItem(in);
        }

        @Override
        public FileItem[] newArray(int size) {
            return new FileItem[size];
        }
    };
}
