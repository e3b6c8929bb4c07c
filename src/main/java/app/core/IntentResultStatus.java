/*
 * A parcelable result that holds a version, a result code and an optional Intent; getStatus
 * chooses between two Status constants depending on whether resultCode is zero.
 */
package app.core;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

public final class IntentResultStatus extends AbstractSafeParcelable implements StatusResult {
    public static final Parcelable.Creator<IntentResultStatus> CREATOR = new ResultCreator();

    private final int version; // (1)
    private int resultCode;    // (2)
    private Intent data;       // (3)

    IntentResultStatus(int version, int resultCode, Intent data) {
        this.version = version;
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public final Status getStatus() {
        return resultCode == 0 ? Status.h : Status.l;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The fields are written under ids 1 to 3, as noted on the fields, inside a header that
        // finishHeader closes.
        int begin = ParcelWriter.beginHeader(parcel);
        ParcelWriter.writeInt(parcel, 1, version);
        ParcelWriter.writeInt(parcel, 2, resultCode);
        ParcelWriter.writeParcelable(parcel, 3, data, flags, false);
        ParcelWriter.finishHeader(parcel, begin);
    }

    /**
     * The private constructor ignores its arguments, so a default instance has version 2, result
     * code 0 and no data.
     */
    public IntentResultStatus() { this(0, null); }
    private IntentResultStatus(int version, Intent data) { this(2, 0, null); }
}
