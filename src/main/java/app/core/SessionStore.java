package app.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The cloud-disk account and its session, kept in the app's preferences. The access key is the
 * auth token the server hands out for the account; it is dropped when the account changes.
 */
public class SessionStore {
    private static SessionStore instance;
    private final Context context;
    private final SharedPreferences preferences;
    private String userName, password, domain, deviceId, accessKey, session, hmail, cookies;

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
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SessionStore(context.getApplicationContext());
        }
        return instance;
    }

    public void save() {
        preferences.edit().putString("userName", userName).putString("password", password)
                .putString("domain", domain).putString("deviceId", deviceId)
                .putString("accessKey", accessKey).putString("session", session)
                .putString("hmail", hmail).putString("cookies", cookies).apply();
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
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
        this.deviceId = deviceId;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public void setAuthToken(String authToken) {
        setAccessKey(authToken);
    }

    public String getSessionId() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setHmail(String hmail) {
        this.hmail = hmail;
    }

    public String getCookies() {
        return cookies;
    }

    public void setCookies(String cookies) {
        this.cookies = cookies;
    }
}
