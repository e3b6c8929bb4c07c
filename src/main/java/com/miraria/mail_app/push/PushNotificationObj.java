/*
 * Carries one push notification between the Firebase service, the posted notification's intents
 * and Dart. It is filled from the message payload, parcelled into each notification intent as
 * NOTIFICATION_ITEM, and rebuilt by MainActivity through CREATOR. There it is tagged with an
 * action type for Reply or Forward, and toMap finally turns it into the map that
 * getLastNotification returns to Dart.
 */
package com.miraria.mail_app.push;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class PushNotificationObj implements Parcelable {

    /**
     * Used by Intent.getParcelableExtra to rebuild the item from the parcel written by
     * writeToParcel.
     */
    public static final Creator<PushNotificationObj> CREATOR = new Creator<PushNotificationObj>() {
        @Override
        public PushNotificationObj createFromParcel(Parcel in) {
            return new PushNotificationObj(in);
        }

        @Override
        public PushNotificationObj[] newArray(int size) {
            return new PushNotificationObj[size];
        }
    };
    private String sender;
    private String title;
    private String body;
    private String dataType;
    /**
     * The new-mail count exactly as the payload sent it, still as text; applyNewCount parses it.
     */
    private String mNew;
    private String articleNo;
    private String srcHost;
    /**
     * Defaults to empty and setDocId maps null to empty, so items built through the setters never
     * carry a null docId.
     */
    private String docId = "";
    private long time;
    /**
     * Empty for a plain tap; MainActivity sets reply or forward for the action buttons.
     */
    private String actionType = "";

    public PushNotificationObj() {
    }

    /**
     * Takes the subject as the title; body and time stay unset, and a null docId is stored as
     * given, unlike setDocId.
     */
    public PushNotificationObj(String sender, String subject, String dataType, String mNew, String articleNo, String srcHost, String docId) {
        super();
        this.sender = sender;
        this.title = subject;
        this.dataType = dataType;
        this.mNew = mNew;
        this.articleNo = articleNo;
        this.srcHost = srcHost;
        this.docId = docId;
        this.actionType = "";
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them: sender, title, body,
     * dataType, mNew, articleNo, srcHost, time, actionType, docId; reordering either side shifts
     * every later field.
     */
    protected PushNotificationObj(Parcel in) {
        this.sender = in.readString();
        this.title = in.readString();
        this.body = in.readString();
        this.dataType = in.readString();
        this.mNew = in.readString();
        this.articleNo = in.readString();
        this.srcHost = in.readString();
        this.time = in.readLong();
        this.actionType = in.readString();
        this.docId = in.readString();
    }

    public String getActionType() {
        return actionType;
    }

    public String getArticleNo() {
        return articleNo;
    }

    public String getBody() {
        return body;
    }

    public String getDataType() {
        return dataType;
    }

    public String getDocId() {
        return docId;
    }

    public String getNew() {
        return mNew;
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

    public void setActionType(String actionType) {
        this.actionType = actionType;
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

    public void setDocId(String docId) {
        if (docId == null) {
            this.docId = "";
        } else {
            this.docId = docId;
        }
    }

    public void setNew(String mNew) {
        this.mNew = mNew;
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

    /**
     * Keys are the names Dart reads; body and time are left out, and the article number goes under
     * article_no while the count keeps the name mNew.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("sender", this.sender);
        map.put("title", this.title);
        map.put("dataType", this.dataType);
        map.put("mNew", this.mNew);
        map.put("article_no", this.articleNo);
        map.put("docId", this.docId);
        map.put("srcHost", this.srcHost);
        map.put("actionType", this.actionType);
        return map;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sender);
        dest.writeString(this.title);
        dest.writeString(this.body);
        dest.writeString(this.dataType);
        dest.writeString(this.mNew);
        dest.writeString(this.articleNo);
        dest.writeString(this.srcHost);
        dest.writeLong(this.time);
        dest.writeString(this.actionType);
        dest.writeString(this.docId);
    }
}
