/*
 * A parcelable record of a cloud-disk file's name, size and url, all kept as strings. The JSON
 * constructor reads each key with optString, so a missing key gives an empty string rather than an
 * exception. The Parcel constructor must read the fields in the order writeToParcel writes them
 * (name, size, url), and subclasses add their own fields after these.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A file the cloud disk hands back: its name, size in bytes and download link.
 */
public class CloudFile implements Parcelable {
    public String name;
    public String size;
    public String url;

    public CloudFile(JSONObject json) {
        name = json.optString("name");
        size = json.optString("size");
        url = json.optString("url");
    }

    protected CloudFile(Parcel in) {
        name = in.readString();
        size = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(size);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<CloudFile> CREATOR = new Creator<CloudFile>() {
        @Override
        public CloudFile createFromParcel(Parcel in) {
            return new CloudFile(in);
        }

        @Override
        public CloudFile[] newArray(int size) {
            return new CloudFile[size];
        }
    };
}
