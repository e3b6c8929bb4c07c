/*
 * Holds one media-store bucket for the chooser's lists and can be passed between components as a
 * Parcelable.
 */
package common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One media-store bucket (folder): its id and name, the path of its newest item as cover, and how
 * many items it holds.
 */
public class BucketEntry implements Parcelable {

    public final String id;
    public final String name;
    public final String coverPath;
    /**
     * Starts at 1 because an entry is made for the bucket's first item, and each later item adds
     * to it.
     */
    public int count = 1;

    public BucketEntry(String id, String name, String coverPath) {
        this.id = id;
        this.name = name;
        this.coverPath = coverPath;
    }

    /**
     * Fields are read in the same order writeToParcel writes them. Changing one order without the
     * other mixes up the values.
     */
    protected BucketEntry(Parcel in) {
        id = in.readString();
        name = in.readString();
        coverPath = in.readString();
        count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(coverPath);
        dest.writeInt(count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BucketEntry> CREATOR = new Creator<BucketEntry>() {
        @Override
        public BucketEntry createFromParcel(Parcel in) {
            return new BucketEntry(in);
        }

        @Override
        public BucketEntry[] newArray(int size) {
            return new BucketEntry[size];
        }
    };
}
