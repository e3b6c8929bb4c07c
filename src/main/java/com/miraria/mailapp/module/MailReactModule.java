/*
 * React Native bridge module that gives the JavaScript layer native access to several features:
 * notification-tap data, launcher badge counts, app language, device info, storage permission and
 * settings, saving login data, biometric registration and login, opening and sharing files, and
 * keyboard dismissal. Notification data reaches JS in two ways. onHostResume pushes it as an
 * event, and onGetNotificationData hands it over when JS asks; MainActivity's locked flag stops a
 * second delivery of the same intent. The two biometric flows keep the pending JS callback in a
 * field, and the authenticator or dialog callbacks answer it later. Each of those spots invokes
 * the callback once and then clears it. Most bridge methods catch exceptions themselves so nothing
 * escapes to the bridge thread.
 */
package com.miraria.mailapp.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.miraria.mailapp.MainActivity;
import com.miraria.mailapp.MainApplication;
import com.miraria.mailapp.R;
import com.miraria.mailapp.attachment.AttachmentOptionsDialog;
import com.miraria.mailapp.BiometricManager;
import com.miraria.mailapp.model.LoginInformation;
import com.miraria.mailapp.model.PushNotificationItem;
import com.miraria.mailapp.module.maileditor.MailEditorView;
import com.miraria.mailapp.pushnotification.PushNotificationHelper;
import com.garteno.digital_authentication.provider.BiometricCredential;

import java.io.File;
import java.net.URLConnection;
import java.util.Locale;

import app.core.MimeTypeUtils;

import common.AppLogger;
import common.AuthFailure;
import common.AuthResult;
import common.BiometricAuthenticator;
import common.DeviceIdProvider;
import common.FingerprintDialog;
import common.LocaleHelper;
import common.NotificationStore;
import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Implements LifecycleEventListener so that onHostResume can forward notification-tap data to JS
 * whenever the host activity resumes; the pause and destroy hooks are left empty.
 */
public class MailReactModule extends ReactContextBaseJavaModule implements LifecycleEventListener {

    /**
     * Serves both as the log tag and as the module name returned by getName, so renaming it
     * changes the name the JavaScript side must use to reach this module.
     */
    private static final String TAG = "MailReactModule";

    /**
     * Pending JS callback of the biometric registration flow, stored by onBeginRegisterBiometric.
     * The availability, cancel or authentication callbacks answer it with "1" or "0" and then null
     * it, so later callbacks skip it.
     */
    private Callback callbackRegister;
    /**
     * Pending JS callback of the biometric login flow, stored by onLoginWithBiometric and answered
     * and nulled the same way as callbackRegister.
     */
    private Callback callBackLogin;

    public MailReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Registering here is what makes onHostResume run; without it, notification taps would
        // only reach JS through onGetNotificationData.
        reactContext.addLifecycleEventListener(this);
    }

    @Override
    public String getName() {
        return TAG;
    }

    /**
     * True only when the React context exists and is in the RESUMED state; sendEvent uses this to
     * refuse emitting while the app is not in the foreground.
     */
    private boolean isReactResumed() {
        ReactContext reactContext = getReactApplicationContext();
        return reactContext != null && reactContext.getLifecycleState() == LifecycleState.RESUMED;
    }

    /**
     * Uppercases only the first character and leaves the rest untouched: "pixel 7" becomes "Pixel
     * 7", "Samsung" is returned as is, and null or empty input yields "".
     */
    private String capitalize(String text) {
        if (text == null || text.length() == 0)
            return "";
        char first = text.charAt(0);
        if (Character.isUpperCase(first)) {
            return text;
        } else {
            return Character.toUpperCase(first) + text.substring(1);
        }
    }

    /**
     * Avoids repeating the maker when the model already starts with it, e.g. manufacturer "Google"
     * with model "Google Pixel" gives "Google Pixel", while "samsung" with "SM-G991B" gives
     * "Samsung SM-G991B". The startsWith test is case-sensitive.
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Pull-style counterpart to onHostResume, for JS to ask which notification opened
     * MainActivity. The callback gets (null, map), where the map is empty if the launch intent is
     * not a notification action, was already consumed, has no extras or has no item. On an
     * exception it gets (error string, message).
     */
    @ReactMethod
    public void onGetNotificationData(final Callback callback) {
        AppLogger.debug(TAG, "--------onGetNotificationData-------- : ");
        try {
            Activity activity = getCurrentActivity();
            WritableMap map = Arguments.createMap();
            if (activity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) activity;
                Intent intent = mainActivity.getIntent();
                Bundle bundle = intent.getExtras();

                // Accepts the plain, reply and forward notification actions, and only while the
                // activity is not locked, so an intent already consumed here or in onHostResume is
                // not reported twice.
                if (("com.miraria.mailapp.ACTION_NOTIFICATION_TOUCH".equals(intent.getAction())
                        || "com.miraria.mailapp.ACTION_NOTIFICATION_REPLY_TOUCH".equals(intent.getAction())
                        || "com.miraria.mailapp.ACTION_NOTIFICATION_FORWARD_TOUCH".equals(intent.getAction()))
                        && !mainActivity.getLocked()
                        && bundle != null) {
                    PushNotificationItem notificationItem = bundle.getParcelable("NOTIFICATION_ITEM");
                    if (notificationItem != null) {
                        map.putString("sender", notificationItem.getSender());
                        map.putString("title", notificationItem.getTitle());
                        map.putString("datatype", notificationItem.getDataType());
                        map.putString("new", notificationItem.getNew());
                        map.putString("srchost", notificationItem.getSrcHost());
                        map.putString("article_no", notificationItem.getArticleNo());
                        map.putDouble("time", notificationItem.getTime());
                        // The reply and forward flags default to false when the extras omit them,
                        // so JS always receives both keys whenever an item was found.
                        map.putBoolean("reply", bundle.getBoolean("reply", false));
                        map.putBoolean("forward", bundle.getBoolean("forward", false));
                    }
                    // The intent is marked consumed even when the bundle held no notification
                    // item, so a later resume will not try it again.
                    mainActivity.setLocked(true);
                }
            }
            AppLogger.debug(TAG, "--------onGetNotificationData-------- : " + map);
            // Follows the error-first convention used by all callbacks in this module: a null
            // first argument means success.
            callback.invoke(null, map);
        } catch (Exception e) {
            callback.invoke(e.toString(), e.getLocalizedMessage());
        }
    }

    /**
     * Clears the saved login information, posted notifications and badge count only when an
     * activity exists; the saved language is reset in every case that does not throw, since that
     * call sits outside the activity check.
     */
    @ReactMethod
    public void onLogoutApp() {
        AppLogger.debug(TAG, "--------onLogout-------- : ");
        try {
            Activity activity = getReactApplicationContext().getCurrentActivity();
            if (activity != null) {
                LoginInformation.loginInformation().clearLoginInformation();
                PushNotificationHelper.clearNotifications(activity);
                // The stored count is set to zero before the launcher badge is removed, so the
                // delta arithmetic in setNotificationBadge starts again from zero after logout.
                NotificationStore.setBadgeCount(0);
                ShortcutBadger.removeCount(activity);
            }
            MainApplication.appComponent.saveLanguage("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats value as a change to the stored count, not a new total, and clamps the result at
     * zero. With a stored count of 3, a value of 2 gives 5, and a value of -5 gives -2, which is
     * stored as 0.
     */
    @ReactMethod
    public void setNotificationBadge(int value) {
        AppLogger.debug(TAG, "--------setNotificationBadge-------- : " + value);
        try {
            Activity activity = getCurrentActivity();
            int notificationCount = NotificationStore.getBadgeCount() + value;
            NotificationStore.setBadgeCount(notificationCount < 0 ? 0 : notificationCount);
            // The launcher badge is set from the clamped stored count, not from the raw sum, so
            // the badge and NotificationStore stay equal.
            ShortcutBadger.applyCount(activity, NotificationStore.getBadgeCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the badge to an absolute value, unlike setNotificationBadge, and clamps negatives, so
     * -1 is stored and shown as 0.
     */
    @ReactMethod
    public void setDefaultValueForNotificationBadge(int value) {
        AppLogger.debug(TAG, "--------setNotificationBadge-------- : " + value);
        try {
            Activity activity = getCurrentActivity();
            NotificationStore.setBadgeCount(value < 0 ? 0 : value);
            ShortcutBadger.applyCount(activity, NotificationStore.getBadgeCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the requested language with the saved one, ignoring case, so "EN" and "en" count as
     * equal. If they are equal, the saved language is applied to the activity again without a
     * restart. If they differ, the new one is saved and MainActivity is restarted through
     * startMain. LocaleHelper.setLocale runs in both cases afterwards.
     */
    @ReactMethod
    public void onLanguageChanged(String language) {
        AppLogger.debug(TAG, "--------onLanguageChanged-------- : " + language);
        try {
            Activity activity = getCurrentActivity();
            if (MainApplication.appComponent.getLanguage().toLowerCase().equals(language.toLowerCase())) {
                MainApplication.appComponent.applyLanguage(activity);
            } else {
                MainApplication.appComponent.changeLanguage(activity, language);
                MainActivity.startMain(activity);
            }
            LocaleHelper.setLocale(activity, language);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * current_language comes from the JVM default locale and is always present; device_id and
     * model are added only when an activity exists, so JS must accept a map without them.
     */
    @ReactMethod
    public void getDeviceInfo(Callback callback) {
        AppLogger.debug(TAG, "--------getDeviceInfo-------- : ");
        try {
            Activity activity = getCurrentActivity();

            WritableMap info = Arguments.createMap();
            info.putString("current_language", Locale.getDefault().getLanguage());
            if (activity != null) {
                info.putString("device_id", DeviceIdProvider.getDeviceId(activity));
                info.putString("model", getDeviceName());
            }

            callback.invoke(null, info);
        } catch (Exception e) {
            callback.invoke(e.toString(), e.getLocalizedMessage());
        }
    }

    @ReactMethod
    public void getPushToken(Callback callback) {
        AppLogger.debug(TAG, "--------getPushToken-------- : ");
        try {
            Activity activity = getCurrentActivity();
            // Answers with the stored push token only while an activity is attached and with null
            // otherwise, still as a success.
            callback.invoke(null, activity != null ? NotificationStore.getPushToken() : null);
        } catch (Exception e) {
            callback.invoke(e.toString(), e.getLocalizedMessage());
        }
    }

    /**
     * Reports success only when both the write and the read external-storage permissions are
     * granted; either one missing counts as no access.
     */
    private boolean checkPermissions(Activity activity) {
        int writeResult = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readResult = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        return writeResult == PackageManager.PERMISSION_GRANTED && readResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Answers with the strings "1" or "0", not booleans. When access is missing it first opens the
     * app's system settings page, so the user can grant it there, and then answers "0"; an
     * exception also answers "0".
     */
    @ReactMethod
    public void checkPhotoLibraryAccessPermission(final Callback callback) {
        AppLogger.debug(TAG, "--------checkPhotoLibraryAccessPermission-------- : ");
        Activity activity = getReactApplicationContext().getCurrentActivity();
        if (activity != null) {
            try {
                if (checkPermissions(activity)) {
                    callback.invoke(null, "1");
                } else {
                    openPermissionAccessPage();
                    callback.invoke(null, "0");
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.invoke(null, "0");
            }
        }
    }


    /**
     * Opens the system app-details settings screen for this package; both SDK branches build the
     * same intent.
     */
    @ReactMethod
    public void openPermissionAccessPage() {
        AppLogger.debug(TAG, "--------openPermissionAccessPage-------- : ");
        Activity activity = getReactApplicationContext().getCurrentActivity();
        if (activity != null) {
            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the
                // application context below, not from the activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            } else {
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
            }
            getReactApplicationContext().startActivity(intent);
        }
    }

    /**
     * Shortest overload: forwards with an empty email and a mail count of 0, so the badge is
     * cleared by the full variant.
     */
    @ReactMethod
    public void onLoginFinished(boolean register_push,
                                String accessURL,
                                String userID,
                                String password,
                                String token,
                                String hMail) {
        onLoginFinished(register_push, accessURL, userID, password, token, hMail, "", 0);
    }

    /**
     * Forwards with a mail count of 0, so logging in through this overload resets the badge to
     * zero.
     */
    @ReactMethod
    public void onLoginFinished(boolean register_push,
                                String accessURL,
                                String userID,
                                String password,
                                String token,
                                String hMail,
                                String email) {
        onLoginFinished(register_push, accessURL, userID, password, token, hMail, email, 0);
    }

    /**
     * Full login completion, run in order: save the account fields to disk, set the badge to the
     * server's mail total, give the password to BiometricManager, check biometric availability,
     * then record the login time. Nothing happens without a current activity, and exceptions are
     * only printed.
     */
    @ReactMethod
    public void onLoginFinished(boolean register_push,
                                String accessURL,
                                String userID,
                                String password,
                                String token,
                                String hMail,
                                String email,
                                int mailTotalCount) {
        AppLogger.debug(TAG, "--------onLoginFinished-------- : ");

        try {

            final Activity activity = getReactApplicationContext().getCurrentActivity();
            if (activity != null) {
                LoginInformation info = LoginInformation.loginInformation();
                info.setAccessUrl(accessURL);
                info.setUserName(userID);
                info.setToken(token);
                info.sethMail(hMail);
                info.setDeviceId(DeviceIdProvider.getDeviceId(activity));
                info.setEmail(email);
                // Written after every setter so the saved record holds the whole set of fields
                // from this login, including the device id read from the activity.
                info.saveToDisk();

                // Unlike setDefaultValueForNotificationBadge, the total here is not clamped, and
                // the launcher badge is set from the same argument.
                NotificationStore.setBadgeCount(mailTotalCount);
                ShortcutBadger.applyCount(activity, mailTotalCount);
                BiometricManager.getInstance(activity).setPassword(password);

                // Biometrics unavailable on this device: mark them as disabled
                BiometricManager.getInstance(activity).getAuthenticator()
                        .checkAvailability(new BiometricAuthenticator.BiometricAuthCallback() {
                            @Override
                            public void onAuthResult(boolean passed, AuthResult error, AuthFailure failure) {
                                if (!passed) {
                                    BiometricManager.getInstance(activity).setBiometricDisabled(true);
                                }
                            }
                        });

                // The login time is saved whatever the availability check reports, so it is
                // recorded even when biometrics end up disabled.
                BiometricManager.getInstance(activity).saveLoginTime();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored biometric credential with isUseBiometric 1, the period time, user id and
     * domain. If there is no activity, no credential or an exception, the callback instead gets an
     * empty map as a success, which JS can read as biometrics not set up.
     */
    @ReactMethod
    public void getBiometricInfo(Callback callback) {
        AppLogger.debug(TAG, "--------getBiometricInfo--------");
        WritableMap reactMap = Arguments.createMap();
        try {
            Activity activity = getReactApplicationContext().getCurrentActivity();

            if (activity != null) {

                BiometricCredential credential = BiometricManager.getInstance(activity).getCredential();
                if (credential != null) {
                    reactMap.putString("password", credential.getPassword());
                    reactMap.putInt("isUseBiometric", 1);
                    reactMap.putDouble("periodTime", BiometricManager.getInstance(activity).getPeriodTime());
                    reactMap.putString("userID", credential.getUserId());
                    reactMap.putString("domain", credential.getDomain());
                    callback.invoke(null, reactMap);
                    // The early return keeps the final invoke below from running; a React Native
                    // callback may be invoked only once and a second call fails.
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.invoke(null, reactMap);
    }

    /**
     * Same as getBiometricInfo, but looks the credential up by the given user id and domain, so
     * several stored accounts can be told apart.
     */
    @ReactMethod
    public void getBiometricInfoWithDomain(String userId, String domain, Callback callback) {
        AppLogger.debug(TAG, "--------getBiometricInfoWithDomain-------- : " + userId + " " + domain);
        WritableMap reactMap = Arguments.createMap();
        try {
            Activity activity = getReactApplicationContext().getCurrentActivity();

            if (activity != null) {

                BiometricCredential credential = BiometricManager.getInstance(activity).getCredential(userId, domain);
                if (credential != null) {
                    reactMap.putString("password", credential.getPassword());
                    reactMap.putInt("isUseBiometric", 1);
                    reactMap.putDouble("periodTime", BiometricManager.getInstance(activity).getPeriodTime());
                    reactMap.putString("userID", credential.getUserId());
                    reactMap.putString("domain", credential.getDomain());
                    callback.invoke(null, reactMap);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.invoke(null, reactMap);
    }

    /**
     * Answers with BiometricManager.FINGERPRINT_TYPE as a string when biometric hardware is
     * detected, and with "0" otherwise; any exception also ends in "0".
     */
    @ReactMethod
    public void getBiometricType(Callback callback) {
        AppLogger.debug(TAG, "--------getBiometricType--------");
        try {
            Activity activity = getReactApplicationContext().getCurrentActivity();

            boolean checkFinger = BiometricManager.getInstance(activity).getAuthenticator().isHardwareDetected();

            if (checkFinger) {
                AppLogger.debug(TAG, "--------getBiometricType: Biometrics Hardware Detected--------");
                callback.invoke(null, String.valueOf(BiometricManager.FINGERPRINT_TYPE));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.invoke(null, String.valueOf(0));
    }

    /**
     * First step of registration: check that biometrics can be used. If not, show the error as a
     * toast and answer "0". If so, open the fingerprint dialog and start authentication. The
     * enable argument is passed on inverted, because the next step's flag says whether to disable.
     */
    private void showAndCheckStatusFingerDialogSimple(final Context context, final boolean enable) {
        BiometricManager.getInstance(context).getAuthenticator().checkAvailability(new BiometricAuthenticator.BiometricAuthCallback() {
            @Override
            public void onAuthResult(boolean passed, AuthResult error, AuthFailure failure) {
                if (!passed) {
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
                    if (callbackRegister != null) {
                        callbackRegister.invoke(null, "0");
                        callbackRegister = null;
                    }
                } else {
                    FingerprintDialog.FingerprintDialogBuilder dialog = new FingerprintDialog.FingerprintDialogBuilder(context, new FingerprintDialog.FingerprintDialogListener() {
                        @Override
                        public void onCancel() {
                            // Cancelling stores the requested enable value in the disabled flag: a
                            // cancelled attempt to turn biometrics on (enable true) leaves them
                            // disabled.
                            BiometricManager.getInstance(context).setBiometricDisabled(enable);
                            if (callbackRegister != null) {
                                callbackRegister.invoke(null, "0");
                                callbackRegister = null;
                            }
                        }
                    });
                    dialog.show();
                    // Trace of the inversion: with enable true, showFingerDialogSimple gets false
                    // and on success clears the disabled flag, enables biometrics and saves the
                    // login time; with enable false it gets true and on success only marks them
                    // disabled.
                    showFingerDialogSimple(context, dialog, !enable);
                }
            }
        });
    }

    /**
     * The authenticator may report several results in one session: failures that are not final
     * only show feedback and keep the dialog open, while a pass or a terminal failure closes the
     * dialog and answers the pending callback.
     */
    private void showFingerDialogSimple(final Context context, final FingerprintDialog.FingerprintDialogBuilder dialog, final boolean enable) {
        // The disabled flag is cleared before authenticating; the outcome below sets it again as
        // needed.
        BiometricManager.getInstance(context).setBiometricDisabled(false);
        BiometricManager.getInstance(context).getAuthenticator().authenticate(
                new BiometricAuthenticator.BiometricAuthCallback() {
                    @Override
                    public void onAuthResult(boolean passed, AuthResult error, AuthFailure failure) {
                        if (passed) {
                            dialog.dismiss();
                            if (enable) {
                                BiometricManager.getInstance(context).setBiometricDisabled(true);
                            } else {
                                BiometricManager.getInstance(context).setBiometricDisabled(false);
                                BiometricManager.getInstance(context).enableBiometric();
                                BiometricManager.getInstance(context).saveLoginTime();
                            }
                            // The callback may already have been answered and cleared by the
                            // dialog's cancel handler, so it is checked before use.
                            if (callbackRegister == null) return;
                            callbackRegister.invoke(null, "1");
                            callbackRegister = null;
                        } else {
                            // Feedback appears only when the error asks for it, and the dialog's
                            // error state is skipped for cancellations so a cancel does not show
                            // as a failed match.
                            if (error.shouldShowMessage()) {
                                if (dialog != null && !error.isCancelled()) {
                                    dialog.showError();
                                }
                                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            // Only a final failure closes the dialog and reports back
                            if (error.isTerminal()) {
                                if (dialog != null && dialog.isShowing())
                                    dialog.dismiss();
                                // After a terminal failure the disabled flag is left cleared and
                                // JS receives "0", so the setting stays off only if set elsewhere.
                                BiometricManager.getInstance(context).setBiometricDisabled(false);
                                if (callbackRegister == null) return;
                                callbackRegister.invoke(null, "0");
                                callbackRegister = null;
                            }
                        }
                    }
                });
    }

    /**
     * The callback is stored before the flow starts because the result comes later from the
     * authenticator or dialog callbacks, which read the field. Without an activity, or on an
     * exception, the method answers "0" at once. A new call replaces any callback still pending.
     */
    @ReactMethod
    public void onBeginRegisterBiometric(boolean enable, final Callback callback) {
        AppLogger.debug(TAG, "--------onBeginRegisterBiometric-------- : ");
        try {
            Activity activity = getReactApplicationContext().getCurrentActivity();
            if (activity != null) {
                callbackRegister = callback;
                showAndCheckStatusFingerDialogSimple(activity, enable);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.invoke(null, "0");
    }

    /**
     * Only acts when an activity exists; the new password is passed to both setPassword and
     * updatePassword so later biometric logins use it.
     */
    @ReactMethod
    public void onChangePassSuccess(String password) {
        AppLogger.debug(TAG, "--------onChangePassSuccess-------- : ");
        try {
            Activity activity = getReactApplicationContext().getCurrentActivity();
            if (activity != null) {
                BiometricManager.getInstance(activity).setPassword(password);
                BiometricManager.getInstance(activity).updatePassword(password);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears the saved login information and restarts MainActivity, so the app starts again from
     * its entry point.
     */
    @ReactMethod
    public void hideLockScreenPage() {
        AppLogger.debug(TAG, "--------hideLockScreenPage-------- : ");
        Activity activity = getReactApplicationContext().getCurrentActivity();
        if (activity != null) {
            LoginInformation.loginInformation().clearLoginInformation();
            MainActivity.startMain(activity);
        }
    }

    /**
     * Login counterpart of showAndCheckStatusFingerDialogSimple, answering callBackLogin instead.
     * Here cancelling always clears the disabled flag rather than setting it from an argument, so
     * a cancelled login never turns biometrics off.
     */
    private void showAndCheckStatusFingerDialogSimpleLogin(final Context context) {
        BiometricManager.getInstance(context).getAuthenticator().checkAvailability(new BiometricAuthenticator.BiometricAuthCallback() {
            @Override
            public void onAuthResult(boolean passed, AuthResult error, AuthFailure failure) {
                if (!passed) {
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
                    if (callBackLogin != null) {
                        callBackLogin.invoke(null, "0");
                        callBackLogin = null;
                    }
                } else {
                    FingerprintDialog.FingerprintDialogBuilder dialog = new FingerprintDialog.FingerprintDialogBuilder(context, new FingerprintDialog.FingerprintDialogListener() {
                        @Override
                        public void onCancel() {
                            BiometricManager.getInstance(context).setBiometricDisabled(false);
                            if (callBackLogin != null) {
                                callBackLogin.invoke(null, "0");
                                callBackLogin = null;
                            }
                        }
                    });
                    dialog.show();
                    showFingerDialogSimpleLogin(context, dialog);
                }
            }
        });
    }

    /**
     * A successful login only dismisses the dialog and saves the login time; it does not change
     * whether biometrics are enabled. Failures follow the same rule as registration: only a
     * terminal error closes the dialog and answers "0".
     */
    private void showFingerDialogSimpleLogin(final Context context, final FingerprintDialog.FingerprintDialogBuilder dialog) {
        BiometricManager.getInstance(context).setBiometricDisabled(false);
        BiometricManager.getInstance(context).getAuthenticator().authenticate(
                new BiometricAuthenticator.BiometricAuthCallback() {
                    @Override
                    public void onAuthResult(boolean passed, AuthResult error, AuthFailure failure) {
                        if (passed) {
                            dialog.dismiss();
                            BiometricManager.getInstance(context).saveLoginTime();

                            if (callBackLogin == null) return;
                            callBackLogin.invoke(null, "1");
                            callBackLogin = null;
                        } else {
                            if (error.shouldShowMessage()) {
                                if (dialog != null && !error.isCancelled()) {
                                    dialog.showError();
                                }
                                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            if (error.isTerminal()) {
                                if (dialog != null && dialog.isShowing())
                                    dialog.dismiss();
                                BiometricManager.getInstance(context).setBiometricDisabled(false);
                                if (callBackLogin == null) return;
                                callBackLogin.invoke(null, "0");
                                callBackLogin = null;
                            }
                        }
                    }
                });
    }

    /**
     * Stores the callback for the login flow before starting it, because the result arrives later
     * through the authenticator and dialog callbacks that read callBackLogin.
     */
    @ReactMethod
    public void onLoginWithBiometric(final Callback callback) {
        AppLogger.debug(TAG, "--------onLoginWithBiometric-------- : ");
        try {
            Activity activity = getReactApplicationContext().getCurrentActivity();
            if (activity != null) {
                callBackLogin = callback;
                showAndCheckStatusFingerDialogSimpleLogin(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the period time and the on/off choice. The double from JS is cast to long, which drops
     * any fraction, so 1.9 is stored as 1. Passing false marks biometrics disabled.
     */
    @ReactMethod
    public void onSaveBiometricInfo(boolean isUseFinger, double time) {
        AppLogger.debug(TAG, "--------onSaveBiometricInfo-------- : " + isUseFinger + "_" + time);
        try {
            Activity activity = getReactApplicationContext().getCurrentActivity();
            if (activity != null) {
                BiometricManager.getInstance(activity).setPeriodTime((long) time);
                if (isUseFinger) {
                    BiometricManager.getInstance(activity).enableBiometric();
                } else {
                    BiometricManager.getInstance(activity).setBiometricDisabled(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The JS callback is handed to AttachmentOptionsDialog to answer; only an exception while
     * creating or showing the dialog is reported here, as (error string, message).
     */
    @ReactMethod
    public void showAttachmentOptionPage(Callback callback) {
        AppLogger.debug(TAG, "--------showAttachmentOptionPage--------");
        try {
            Activity activity = getCurrentActivity();
            if (activity != null) {
                new AttachmentOptionsDialog(activity, callback, null).show();
            }
        } catch (Exception e) {
            callback.invoke(e.toString(), e.getLocalizedMessage());
        }
    }

    /**
     * Builds the file path as directory, name and extension, e.g. "/files", "report", "pdf" gives
     * "/files/report.pdf". On Android N and later it uses a FileProvider content URI; on older
     * versions it uses a file URI with a MIME type from MimeTypeUtils. A missing MIME type shows a
     * snackbar and answers "error"; otherwise JS gets "success".
     */
    @ReactMethod
    public void openFileWithInfo(String pathToFile, String fileExtension, String fileName, Callback callback) {
        AppLogger.debug(TAG, "--------openFileWithInfo--------");
        Activity activity = getCurrentActivity();
        if (activity != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String fileUrl = pathToFile + "/" + fileName + "." + fileExtension;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setData(FileProvider.getUriForFile(getReactApplicationContext(), "com.miraria.mailapp.provider", new File(fileUrl)));
                    // The MIME type is guessed only from the file name's extension and serves as a
                    // gate: a file whose type is unknown is not opened.
                    String mimeType = URLConnection.guessContentTypeFromName(fileUrl);
                    if (TextUtils.isEmpty(mimeType)) {
                        showSnackbar(activity.findViewById(android.R.id.content), activity.getString(R.string.rn_module_cannot_open_file), Snackbar.LENGTH_SHORT);
                        callback.invoke(null, "error");
                        return;
                    }
                    activity.startActivity(intent);
                    callback.invoke(null, "success");
                    return;
                } else {
                    String mimeType = MimeTypeUtils.getMimeType(activity, fileUrl);
                    if (TextUtils.isEmpty(mimeType)) {
                        showSnackbar(activity.findViewById(android.R.id.content), activity.getString(R.string.rn_module_cannot_open_file), Snackbar.LENGTH_SHORT);
                        callback.invoke(null, "error");
                        return;
                    }
                    intent.setDataAndType(Uri.fromFile(new File(fileUrl)), mimeType);
                    activity.startActivity(intent);
                    callback.invoke(null, "success");
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when there is no activity or an exception was thrown, so the callback still gets
        // exactly one answer.
        callback.invoke(null, "error");
    }

    /**
     * An empty path shows a toast; a path to a file that does not exist does nothing at all. JS
     * gets no result either way.
     */
    @ReactMethod
    public void shareFileWithInfo(String pathToFile, String fileName, boolean isSecuredOutApp) {
        AppLogger.debug(TAG, "--------shareFileWithInfo-------- : " + pathToFile);
        Activity activity = getReactApplicationContext().getCurrentActivity();
        if (activity != null) {
            try {
                if (TextUtils.isEmpty(pathToFile)) {
                    Toast.makeText(activity, R.string.cannot_share_file, Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent i = new Intent(Intent.ACTION_SEND);
                // Whitespace becomes "%20" only in the copy used to guess the MIME type; the
                // FileProvider URI is built from the unchanged path.
                String sourcePath = pathToFile.replaceAll("\\s", "%20");
                File newFile = new File(pathToFile);
                if (newFile.exists()) {
                    Uri contentUri = FileProvider.getUriForFile(getReactApplicationContext(), "com.miraria.mailapp.provider", newFile);
                    String mimeType = URLConnection.guessContentTypeFromName(sourcePath);
                    // Falls back to "text/plain" when the name gives no MIME type, so the share
                    // sheet still opens.
                    i.setType(TextUtils.isEmpty(mimeType) ? "text/plain" : mimeType);
                    i.putExtra(Intent.EXTRA_STREAM, contentUri);
                    activity.startActivity(Intent.createChooser(i, activity.getString(R.string.rn_module_share_file)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showSnackbar(View view, String message, int length) {
        Snackbar.make(view, message, length).show();
    }

    /**
     * Push counterpart of onGetNotificationData: builds a map with the same keys from the intent's
     * notification item and emits it as SEND_NOTIFICATION_INFO_EVENT. It returns quietly when
     * there are no extras or no item, and a failure is only logged.
     */
    private void sendNotificationInfoToReact(Intent intent) {
        AppLogger.debug(TAG, "--------sendNotificationInfoToReact--------");

        ReactApplicationContext reactApplicationContext = getReactApplicationContext();
        Bundle bundle = intent.getExtras();

        if (reactApplicationContext == null || bundle == null) {
            return;
        }

        try {
            PushNotificationItem notificationItem = bundle.getParcelable("NOTIFICATION_ITEM");
            if (notificationItem == null) return;

            WritableMap map = Arguments.createMap();
            map.putString("sender", notificationItem.getSender());
            map.putString("title", notificationItem.getTitle());
            map.putString("datatype", notificationItem.getDataType());
            map.putString("new", notificationItem.getNew());
            map.putString("srchost", notificationItem.getSrcHost());
            map.putString("article_no", notificationItem.getArticleNo());
            map.putDouble("time", notificationItem.getTime());
            map.putBoolean("reply", bundle.getBoolean("reply", false));
            map.putBoolean("forward", bundle.getBoolean("forward", false));

            sendEvent("SEND_NOTIFICATION_INFO_EVENT", map);
        } catch (Exception e) {
            AppLogger.debug(TAG, "--------sendNotificationInfoToReact FAILED--------");
            e.printStackTrace();
        }
    }

    /**
     * Emits the event only when the React context exists and is RESUMED, and returns true;
     * otherwise it returns false and the event is dropped, not queued.
     */
    public boolean sendEvent(String eventName, WritableMap params) {
        ReactContext reactContext = getReactApplicationContext();
        if (reactContext == null || !isReactResumed()) {
            return false;
        }
        AppLogger.info(eventName, params.toString());
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
        AppLogger.debug(TAG, "--------SendEventSuccessfully--------");
        return true;
    }

    /**
     * On each resume, checks whether MainActivity was opened by a plain, reply or forward
     * notification action that is not yet consumed; it then pushes the data to JS and sets the
     * locked flag, so later resumes and onGetNotificationData skip the same intent.
     */
    @Override
    public void onHostResume() {
        Activity activity = getCurrentActivity();
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            Intent intent = mainActivity.getIntent();
            if ("com.miraria.mailapp.ACTION_NOTIFICATION_TOUCH".equals(intent.getAction()) && !mainActivity.getLocked()) {
                sendNotificationInfoToReact(intent);
                mainActivity.setLocked(true);
            }
            if ("com.miraria.mailapp.ACTION_NOTIFICATION_REPLY_TOUCH".equals(intent.getAction()) && !mainActivity.getLocked()) {
                sendNotificationInfoToReact(intent);
                mainActivity.setLocked(true);
            }
            if ("com.miraria.mailapp.ACTION_NOTIFICATION_FORWARD_TOUCH".equals(intent.getAction()) && !mainActivity.getLocked()) {
                sendNotificationInfoToReact(intent);
                mainActivity.setLocked(true);
            }
        }
    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {

    }

    @ReactMethod
    public void dismissKeyboard() {
        Activity activity = getReactApplicationContext().getCurrentActivity();
        if (activity != null) {
            // Hides the soft keyboard for whichever view currently has focus in the current
            // activity.
            MailEditorView.hideKeyboard(activity, activity.getCurrentFocus());
        }
    }
}
