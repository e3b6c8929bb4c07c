/*
 * Holds the fields of a push notification payload as strings plus a success flag, and passes them
 * between components as a Parcelable. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so both lists must change together. getTimestamp turns the stored
 * seconds text into milliseconds.
 */
package com.miraria.mailapp.pushnotification.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class PushNotificationDataResponse implements Parcelable{
    /**
     * Every payload value stays as raw text; only getTimestamp interprets one.
     */
    private String cn ,id, type, menu, delta, timestamp, sender, recvUserCn, recvUserNo, message, docuId, pushTime;
    private boolean success;

 /**
  * Reads in the same order writeToParcel uses; adding or moving a field in one place but not the
  * other shifts every later value.
  */
 protected PushNotificationDataResponse(Parcel in) {
        cn = in.readString();
        id = in.readString();
        type = in.readString();
        menu = in.readString();
        delta = in.readString();
        timestamp = in.readString();
        sender = in.readString();
        recvUserCn = in.readString();
        recvUserNo = in.readString();
        message = in.readString();
        docuId = in.readString();
        pushTime = in.readString();
        // The flag travels as one byte, with nonzero meaning true.
        success = in.readByte() != 0;
    }

    /**
     * Required by the Parcelable contract; rebuilds instances from a Parcel and creates typed
     * arrays.
     */
    public static final Creator<PushNotificationDataResponse> CREATOR = new Creator<PushNotificationDataResponse>() {
        @Override
        public PushNotificationDataResponse createFromParcel(Parcel in) {
            return new PushNotificationDataResponse(in);
        }

        @Override
        public PushNotificationDataResponse[] newArray(int size) {
            return new PushNotificationDataResponse[size];
        }
    };

    /**
     * No-argument constructor for filling the fields through the setters.
     */
    public PushNotificationDataResponse() {}

    public String getCn() {
        return cn;
    }

    public String getDelta() {
        return delta;
    }

    public String getDocuId() {
        return docuId;
    }

    public String getId() {
        return id;
    }

    public String getMenu() {
        return menu;
    }

    public String getMessage() {
        return message;
    }

    public String getPushTime() {
        return pushTime;
    }

    public String getRecvUserCn() {
        return recvUserCn;
    }

    public String getRecvUserNo() {
        return recvUserNo;
    }

    public String getSender() {
        return sender;
    }

    public long getTimestamp() {
        // A null or empty timestamp falls back to the current time in milliseconds; otherwise the
        // text is read as seconds and scaled, e.g. "5" gives 5000. Non-numeric text makes
        // Long.parseLong throw NumberFormatException.
        if(TextUtils.isEmpty(timestamp)) return System.currentTimeMillis();
        return Long.parseLong(timestamp)*1000;
    }

    public String getType() {
        return type;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public void setDelta(String delta) {
        this.delta = delta;
    }

    public void setDocuId(String docuId) {
        this.docuId = docuId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMenu(String menu) {
        this.menu = menu;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPushTime(String pushTime) {
        this.pushTime = pushTime;
    }

    public void setRecvUserCn(String recvUserCn) {
        this.recvUserCn = recvUserCn;
    }

    public void setRecvUserNo(String recvUserNo) {
        this.recvUserNo = recvUserNo;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cn);
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(menu);
        dest.writeString(delta);
        dest.writeString(timestamp);
        dest.writeString(sender);
        dest.writeString(recvUserCn);
        dest.writeString(recvUserNo);
        dest.writeString(message);
        dest.writeString(docuId);
        dest.writeString(pushTime);
        // Written last, to match the constructor's final read.
        dest.writeByte((byte) (success ? 1 : 0));
    }
}
