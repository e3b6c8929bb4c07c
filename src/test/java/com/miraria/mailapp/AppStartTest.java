/*
 * Checks two parts of app start-up: the manifest makes MainApplication the application and
 * SplashActivity the launcher, and Glide's bitmap pool is sized for two screens.
 */
package com.miraria.mailapp;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherFromTheManifestStartsUnderTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        // Limiting resolution to the app's package keeps the answer to this app's launcher.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0);
        assertEquals(SplashActivity.class.getName(), launcher.activityInfo.name);
    }

    @Test
    public void glideTakesTheAppModuleSettings() {
        Application app = RuntimeEnvironment.getApplication();
        // The expected size comes from Glide's own calculator with two bitmap-pool screens, so it
        // follows the screen Robolectric reports rather than a fixed number.
        MemorySizeCalculator sizes = new MemorySizeCalculator.Builder(app).setBitmapPoolScreens(2f).build();
        assertEquals(sizes.getBitmapPoolSize(), Glide.get(app).getBitmapPool().getMaxSize());
    }
}
