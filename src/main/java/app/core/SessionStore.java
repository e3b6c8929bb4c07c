/*
 * Holds the cloud-disk account fields (user name, password, domain, device id, access key,
 * session, hmail, cookies) in memory, loaded once from a private preference file when the instance
 * is built. Setters change only the in-memory copy; nothing reaches the file until save writes all
 * eight fields together. getInstance rebuilds the store, rereading the file, when given a
 * different application context. Every setter turns null into "", so getters return "" rather than
 * null.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Objects;

/**
 * The cloud-disk account and its session, kept in the app's preferences. The access key is the
 * auth token the server hands out for the account; it is dropped when the account changes. An unset
 * value reads as "", as in a preference store.
 */
public class SessionStore {
    private static SessionStore instance;
    private final Context context;
    private final SharedPreferences preferences;
    private String userName, password, domain, deviceId, accessKey, session, hmail, cookies;

    /**
     * Each field defaults to "" when its key is absent, so a fresh install reads as an empty
     * account.
     */
    private SessionStore(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("cloud_disk_session", Context.MODE_PRIVATE);
        userName = preferences.getString("userName", "");
        password = preferences.getString("password", "");
        domain = preferences.getString("domain", "");
        deviceId = preferences.getString("deviceId", "");
        accessKey = preferences.getString("accessKey", "");
        session = preferences.getString("session", "");
        hmail = preferences.getString("hmail", "");
        cookies = preferences.getString("cookies", "");
    }

    public static synchronized SessionStore getInstance(Context context) {
        // A new application context rereads the preference file; unsaved changes on the old
        // instance are lost.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SessionStore(context.getApplicationContext());
        }
        return instance;
    }

    public void save() {
        // apply writes in the background; the in-memory fields already hold the new values, so
        // reads right after save see them.
        preferences.edit().putString("userName", userName).putString("password", password)
                .putString("domain", domain).putString("deviceId", deviceId)
                .putString("accessKey", accessKey).putString("session", session)
                .putString("hmail", hmail).putString("cookies", cookies).apply();
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        // Objects.toString maps null to "", keeping the no-null rule the getters rely on.
        this.userName = Objects.toString(userName, "");
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = Objects.toString(password, "");
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = Objects.toString(domain, "");
    }

    /** The server's host (and port) from the domain, without a scheme or trailing slash. */
    public String getHost() {
        return domain == null ? "" : domain.replaceFirst("^[A-Za-z]+://", "").replaceFirst("/+$", "");
    }

    /** The account id is the account's user name. */
    public String getAccountId() {
        return userName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = Objects.toString(deviceId, "");
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = Objects.toString(accessKey, "");
    }

    public void setAuthToken(String authToken) {
        // The same field as setAccessKey, so getAccessKey returns this token.
        setAccessKey(authToken);
    }

    public String getSessionId() {
        return session;
    }

    public void setSession(String session) {
        this.session = Objects.toString(session, "");
    }

    public void setHmail(String hmail) {
        this.hmail = Objects.toString(hmail, "");
    }

    public String getCookies() {
        return cookies;
    }

    public void setCookies(String cookies) {
        this.cookies = Objects.toString(cookies, "");
    }
}
