package com.miraria.mailapp.model;

import android.text.TextUtils;

import shared.NotificationStore;

/**
 * Login data that is saved to local storage
 */
public class LoginInformation {
    private String hMail;
    private String accessUrl;
    private String token;
    private String userName;
    /**
     * May be empty; getEmail then falls back to userName.
     */
    private String email;
    private String devideId;

    /**
     * Loads the saved login information
     *
     * @return a {@link LoginInformation} object
     */
    public static LoginInformation loginInformation()
    {
        return NotificationStore.load();
    }

    /**
     * Clear the Login information
     *
     * @return a {@link LoginInformation} object
     */
    public LoginInformation clearLoginInformation()
    {
        // Only hMail and token are cleared, which is enough for isAuthenticated to return false.
        // accessUrl, userName, email and devideId are kept and written back to storage.
        this.hMail = "";
        this.token = "";
        saveToDisk();
        return this;
    }

    /**
     * @return a {@link String} value
     */
    public String getAccessUrl() {
        return accessUrl;
    }

    /**
     * @return a {@link String} value
     */
    public String getDeviceId() { return devideId; }

    /**
     * @return a {@link String} value
     */
    public String getEmail() { return TextUtils.isEmpty(email)?userName:email; }

    /**
     * @return a {@link String} value
     */
    public String getToken() {
        return token;
    }

    /**
     * @return a {@link String} value
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @return a {@link String} value
     */
    public String gethMail() {
        return hMail;
    }

    /**
     * @return  a {@link Boolean} value
     */
    public boolean isAuthenticated()
    {
        // Both hMail and token must be non-empty; a null value counts as empty.
        return !TextUtils.isEmpty(gethMail()) && !TextUtils.isEmpty(getToken());
    }

    /**
     * Saving the login information to local data
     *
     * @return a {@link LoginInformation} object
     */
    public LoginInformation saveToDisk()
    {
        // The setters only change fields in memory; nothing is persisted until this is called.
        NotificationStore.save(this);
        return this;
    }

    /**
     * Update the Login information
     *
     * @return a {@link LoginInformation} object
     */
    public LoginInformation setAccessUrl(String accessUrl) {
        this.accessUrl = accessUrl;
        return this;
    }

    /**
     * Update the Login information
     */
    public void setDeviceId(String deviceId) { this.devideId = deviceId; }

    /**
     * Update the Login information
     */
    public void setEmail(String email) { this.email = email; }

    /**
     * Update the Login information
     *
     * @return a {@link LoginInformation} object
     */
    public LoginInformation setToken(String token) {
        this.token = token;
        return this;
    }

    /**
     * Update the Login information
     *
     * @return a {@link LoginInformation} object
     */
    public LoginInformation setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    /**
     * Update the Login information
     *
     * @return a {@link LoginInformation} object
     */
    public LoginInformation sethMail(String hMail) {
        this.hMail = hMail;
        return this;
    }

    @Override
    public String toString() {
        return "LoginInformation{" +
                "accessUrl='" + accessUrl + '\'' +
                ", hMail='" + hMail + '\'' +
                ", userName='" + userName + '\'' +
                ", token='" + token + '\'' +
                ", email='" + email + '\'' +
                ", devideId='" + devideId + '\'' +
                '}';
    }
}
