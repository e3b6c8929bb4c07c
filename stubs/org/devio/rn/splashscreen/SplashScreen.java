// Stand-in for react-native-splash-screen's SplashScreen (org.devio.rn.splashscreen): shows the app's
// launch_screen layout in a full-screen dialog of the given theme over the activity, until hidden.
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;

import java.lang.ref.WeakReference;

public class SplashScreen {
    private static Dialog mSplashDialog;
    private static WeakReference<Activity> mActivity;

    public static void show(final Activity activity, final int themeResId) {
        if (activity == null) return;
        mActivity = new WeakReference<>(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    mSplashDialog = new Dialog(activity, themeResId);
                    // The library refers to R.layout.launch_screen at compile time; this stub
                    // looks the layout up by name, so a missing one gives id 0 and fails only at
                    // run time.
                    mSplashDialog.setContentView(activity.getResources().getIdentifier("launch_screen", "layout", activity.getPackageName()));
                    mSplashDialog.setCancelable(false);
                    if (!mSplashDialog.isShowing() && !activity.isFinishing()) {
                        mSplashDialog.show();
                    }
                }
            }
        });
    }

    public static void hide(Activity activity) {
        if (activity == null) {
            if (mActivity == null) return;
            activity = mActivity.get();
        }
        if (activity == null) return;
        final Activity host = activity;
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSplashDialog != null && mSplashDialog.isShowing() && !host.isFinishing() && !host.isDestroyed()) {
                    mSplashDialog.dismiss();
                }
                mSplashDialog = null;
            }
        });
    }
}
