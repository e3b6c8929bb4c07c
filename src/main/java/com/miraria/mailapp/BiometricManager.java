package com.miraria.mailapp;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.garteno.digital_authentication.provider.BiometricCredential;
import com.garteno.digital_authentication.provider.DigitalProvider;
import com.miraria.encryptutils.aes.AES;
import com.miraria.mailapp.model.LoginInformation;

import common.BiometricAuthenticator;

/**
 * Biometric sign-in and screen lock: the login kept for it (DigitalProvider rows, r_used 1 while
 * biometrics are in use), the login period and whether the app is locked.
 */
public class BiometricManager {

    public static final int FINGERPRINT_TYPE = 3;
    private static final String PREFERENCES = "biometric_settings";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_LOGIN_TIME = "login_time";
    private static final String KEY_PERIOD_TIME = "period_time";
    private static final String KEY_LOCKED = "locked";

    private static BiometricManager instance;

    private final Context context;
    private final SharedPreferences preferences;
    private final BiometricAuthenticator authenticator;

    /** The kept login's password, entered as PIN on the lock screen. */
    public class Credentials {
        public String getPin() {
            String pin = AES.a(preferences.getString(KEY_PASSWORD, null));
            return pin == null ? "" : pin;
        }
    }

    private BiometricManager(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        this.authenticator = new BiometricAuthenticator(context);
    }

    public static synchronized BiometricManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new BiometricManager(application);
        }
        return instance;
    }

    public BiometricAuthenticator getAuthenticator() {
        return authenticator;
    }

    /** The app went to the background: locked while biometrics are in use, until unlocked. */
    public void lock() {
        if (getCredential() != null) {
            preferences.edit().putBoolean(KEY_LOCKED, true).apply();
        }
    }

    public void notifyUnlocked() {
        preferences.edit().putBoolean(KEY_LOCKED, false).apply();
    }

    boolean isLocked() {
        return preferences.getBoolean(KEY_LOCKED, false);
    }

    /** Since the last login the period has not run out. */
    boolean isLoginPeriodRunning() {
        return System.currentTimeMillis() - preferences.getLong(KEY_LOGIN_TIME, 0) < getPeriodTime();
    }

    /** false stops a running fingerprint scan. */
    public void setFingerprintEnabled(boolean enabled) {
        if (!enabled) {
            authenticator.cancel();
        }
    }

    public Credentials getCredentials() {
        return new Credentials();
    }

    /** Keeps the logged-in password for biometric sign-in. */
    public void setPassword(String password) {
        preferences.edit().putString(KEY_PASSWORD, AES.b(password)).apply();
    }

    /** The stored login takes the new password. */
    public void updatePassword(String password) {
        ContentValues values = new ContentValues();
        values.put("r_token_key", AES.b(password));
        updateCurrent(values);
    }

    public void setBiometricDisabled(boolean disabled) {
        ContentValues values = new ContentValues();
        values.put("r_used", disabled ? 0 : 1);
        updateCurrent(values);
    }

    /** Stores the current login with its kept password, in use for biometric sign-in. */
    public void enableBiometric() {
        LoginInformation login = LoginInformation.loginInformation();
        ContentValues values = new ContentValues();
        values.put("r_domain", text(login.getAccessUrl()));
        values.put("r_user_id", text(login.getUserName()));
        values.put("r_token_key", preferences.getString(KEY_PASSWORD, null));
        values.put("r_digital_type", FINGERPRINT_TYPE);
        values.put("r_used", 1);
        Uri uri = DigitalProvider.getContentUri(context).buildUpon()
                .appendQueryParameter("INSERT_OR_UPDATE_DIGITAL", "1").build();
        context.getContentResolver().insert(uri, values);
    }

    /** A login: its time starts the login period, and it unlocks. */
    public void saveLoginTime() {
        preferences.edit().putLong(KEY_LOGIN_TIME, System.currentTimeMillis()).putBoolean(KEY_LOCKED, false).apply();
    }

    public long getPeriodTime() {
        return preferences.getLong(KEY_PERIOD_TIME, 0);
    }

    public void setPeriodTime(long periodTime) {
        preferences.edit().putLong(KEY_PERIOD_TIME, periodTime).apply();
    }

    /** The current login's credential while biometrics are in use, else null. */
    public BiometricCredential getCredential() {
        LoginInformation login = LoginInformation.loginInformation();
        return getCredential(login.getUserName(), login.getAccessUrl());
    }

    public BiometricCredential getCredential(String userId, String domain) {
        Cursor c = context.getContentResolver().query(DigitalProvider.getContentUri(context), null,
                "r_domain = ? AND r_user_id = ? AND r_digital_type = ? AND r_used = 1",
                new String[]{text(domain), text(userId), String.valueOf(FINGERPRINT_TYPE)}, null);
        try {
            if (c == null || !c.moveToFirst()) return null;
            return new BiometricCredential(AES.a(c.getString(c.getColumnIndex("r_token_key"))),
                    c.getString(c.getColumnIndex("r_user_id")), c.getString(c.getColumnIndex("r_domain")));
        } finally {
            if (c != null) c.close();
        }
    }

    private void updateCurrent(ContentValues values) {
        LoginInformation login = LoginInformation.loginInformation();
        context.getContentResolver().update(DigitalProvider.getContentUri(context), values,
                "r_domain = ? AND r_user_id = ? AND r_digital_type = ?",
                new String[]{text(login.getAccessUrl()), text(login.getUserName()), String.valueOf(FINGERPRINT_TYPE)});
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
