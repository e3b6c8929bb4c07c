/*
 * Carries the painter's saved image path across processes as a Parcelable holding a single string.
 */
package common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The painter's answer to the app that opened it: the path of the saved image.
 */
public class PaintingResult implements Parcelable {
	private String path;

	public PaintingResult() {
	}

	/**
	 * Reads fields in the order writeToParcel wrote them; with one string field, that is just the
	 * path.
	 */
	protected PaintingResult(Parcel in) {
		path = in.readString();
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public int describeContents() {
		// Zero, since the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(path);
	}

	public static final Creator<PaintingResult> CREATOR = new Creator<PaintingResult>() {
		@Override
		public PaintingResult createFromParcel(Parcel in) {
			return new PaintingResult(in);
		}

		@Override
		public PaintingResult[] newArray(int size) {
			return new PaintingResult[size];
		}
	};
}
