/*
 * Holds the fields of one push notification and carries them between Android components as a
 * Parcelable. writeToParcel writes seven strings, then time as a long, then the nested
 * PushNotificationDataResponse. The protected Parcel constructor reads them back in that same
 * order, and CREATOR calls that constructor to rebuild items. The six-argument constructor leaves
 * body, time and the nested response at their defaults for the setters to fill.
 */
package com.miraria.mailapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.miraria.mailapp.pushnotification.model.PushNotificationDataResponse;

public class PushNotificationItem implements Parcelable {
    private String sender;
    private String title;
    private String body;
    private String dataType;
    private String mNew;
    private String articleNo;
    private String srcHost;
    private long time;
    private PushNotificationDataResponse pushNotificationDataResponse;

    public PushNotificationItem() {
    }

    /**
     * The read order must mirror writeToParcel field for field. Adding or moving a field on one
     * side only shifts every later value into the wrong field.
     */
    protected PushNotificationItem(Parcel in) {
        sender = in.readString();
        title = in.readString();
        body = in.readString();
        dataType = in.readString();
        mNew = in.readString();
        articleNo = in.readString();
        srcHost = in.readString();
        time = in.readLong();
        // The nested Parcelable is resolved with the class loader of PushNotificationDataResponse;
        // a null written by writeToParcel is read back as null.
        pushNotificationDataResponse = in.readParcelable(PushNotificationDataResponse.class.getClassLoader());
    }

    /**
     * Body, time and pushNotificationDataResponse are left unset here, so they hold null, 0 and
     * null until the setters are called.
     */
    public PushNotificationItem(String sender, String title, String dataType, String mNew, String articleNo, String
            srcHost) {
        this.sender = sender;
        this.title = title;
        this.dataType = dataType;
        this.mNew = mNew;
        this.articleNo = articleNo;
        this.srcHost = srcHost;
    }

    /**
     * Android locates this static CREATOR field by name when it rebuilds items from a Parcel,
     * including arrays through newArray.
     */
    public static final Creator<PushNotificationItem> CREATOR = new Creator<PushNotificationItem>() {
        @Override
        public PushNotificationItem createFromParcel(Parcel in) {
            return new PushNotificationItem(in);
        }

        @Override
        public PushNotificationItem[] newArray(int size) {
            return new PushNotificationItem[size];
        }
    };

    public String getArticleNo() {
        return articleNo;
    }

    public String getBody() {
        return body;
    }

    public String getDataType() {
        return dataType;
    }

    public String getNew() {
        return mNew;
    }

    public PushNotificationDataResponse getPushNotificationDataResponse() {
        return pushNotificationDataResponse;
    }

    public String getSender() {
        return sender;
    }

    public String getSrcHost() {
        return srcHost;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public void setArticleNo(String articleNo) {
        this.articleNo = articleNo;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setNew(String mNew) {
        this.mNew = mNew;
    }

    public void setPushNotificationDataResponse(PushNotificationDataResponse pushNotificationDataResponse) {
        this.pushNotificationDataResponse = pushNotificationDataResponse;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setSrcHost(String srcHost) {
        this.srcHost = srcHost;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the written contents include no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sender);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(dataType);
        dest.writeString(mNew);
        dest.writeString(articleNo);
        dest.writeString(srcHost);
        dest.writeLong(time);
        // The same flags are passed on to the nested object's writeToParcel.
        dest.writeParcelable(pushNotificationDataResponse, flags);
    }
}
