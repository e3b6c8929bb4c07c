/*
 * Runs the app inside Robolectric and prints, for each screen, its title, its visible view tree,
 * any showing dialog, the latest toast, and whether it is finishing. launcher installs Play
 * services, resolves the launcher activity, and follows each started intent from screen to screen.
 * secondStartFlutterFrontEnd shows the other package's MainActivity under that package's own
 * application. Methods run in name order, so launcher comes first.
 */
package com.miraria.mailapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): Robolectric hosts the app. Starts the launcher that the manifest
 * names and every screen it goes on to, then the Flutter front-end's MainActivity, and prints what
 * each screen shows. Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartApp {

    @Test
    public void launcher() throws Exception {
        // The device: Play services are installed, as on a phone that has them.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        // The intent is limited to this package so that resolveActivity finds the app's own
        // launcher entry.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        // setClassName fills in the component, which the loop reads to pick the screen class to
        // build.
        Intent next = launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // The loop follows at most five screens, so screens that keep starting one another cannot
        // run forever. It ends early when a screen starts nothing.
        for (int screens = 0; next != null && screens < 5; screens++) {
            Activity activity = show(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            next = shadowOf(activity).getNextStartedActivity();
            // An intent without a component names no class of the app; it is printed and skipped,
            // and the next started intent is taken.
            while (next != null && next.getComponent() == null) {
                System.out.println("  -> outside the app: " + next);
                next = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    @Test
    @Config(application = com.miraria.mail_app.MainApplication.class)
    public void secondStartFlutterFrontEnd() {
        // With a null intent Robolectric builds a default intent for the activity.
        show(com.miraria.mail_app.MainActivity.class, null);
    }

    private static Activity show(Class<? extends Activity> screen, Intent intent) {
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Idling runs the work posted during setup, so the printed tree, dialog and toast include
        // it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("== " + screen.getName() + " (title: " + activity.getTitle() + ")");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        // getLatestDialog is the last dialog shown in the whole run, so a dialog from an earlier
        // screen prints again while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        // The latest toast is not cleared between screens, so a single toast prints again for
        // every later screen.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("  finishing: " + activity.isFinishing());
        return activity;
    }

    private static void print(View view, String indent) {
        // Views that are invisible or gone are skipped along with their whole subtree.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        try {
            // Resources throws for an id that is not in the app's resources, which leaves id
            // empty, so the view prints without one.
            id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException notAResource) {
            // an id made at run time
        }
        // Only TextView and its subclasses, such as buttons, print their text.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        if (view instanceof ViewGroup) {
            // Children print two spaces deeper, depth first and in child order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
