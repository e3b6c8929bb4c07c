/*
 * Runs a one-shot check, configured through chained setters; check runs it synchronously and hands
 * the verdict to the callback before returning. isCompromised tests in order and returns at the
 * first hit. It checks a build tagged test-keys, then any listed root-manager package, then a
 * connected or awaited debugger when checkDebugger is on. Last, in strict mode, it checks a
 * debuggable app flag, an emulator or USB debugging enabled in global settings. Both options
 * default to true.
 */
package common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;

/**
 * Tells whether the device looks compromised, from what Android reports about it: a test-keys build,
 * an installed root manager and, as set, an attached debugger or (strict) a debuggable app, an emulator
 * or USB debugging.
 */
public class SecurityChecker {

    public interface ResultCallback {
        void onResult(boolean isCompromised);
    }

    /**
     * Package names looked up one by one; any one that resolves marks the device as compromised.
     */
    private static final String[] ROOT_APPS = {
            "com.topjohnwu.magisk",
            "eu.chainfire.supersu",
            "com.koushikdutta.superuser",
            "com.noshufou.android.su",
            "com.thirdparty.superuser",
            "com.yellowes.su"
    };

    private final Context context;
    private boolean checkDebugger = true;
    private boolean strict = true;

    private SecurityChecker(Context context) {
        // Keeps the application context, so the checker holds no reference to an activity.
        this.context = context.getApplicationContext();
    }

    public static SecurityChecker with(Context context) {
        return new SecurityChecker(context);
    }

    public SecurityChecker setCheckDebugger(boolean checkDebugger) {
        this.checkDebugger = checkDebugger;
        return this;
    }

    public SecurityChecker setStrict(boolean strict) {
        this.strict = strict;
        return this;
    }

    public void check(ResultCallback callback) {
        callback.onResult(isCompromised());
    }

    private boolean isCompromised() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : ROOT_APPS) {
            try {
                // getPackageInfo throws NameNotFoundException for an absent package, so reaching
                // the return means the package is installed.
                packageManager.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        if (checkDebugger && (Debug.isDebuggerConnected() || Debug.waitingForDebugger())) {
            return true;
        }
        if (strict) {
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                    || DeviceUtils.isEmulator()
                    || Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0;
        }
        return false;
    }
}
