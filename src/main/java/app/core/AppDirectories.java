/*
 * Resolves absolute paths for the app's files, cache and flutter directories through Context. Each
 * public method first asks the platform for the directory. If that gives null, it builds the path
 * from a conventional subfolder name under the app's data directory. getDataDirectory picks the
 * data-directory source by API level.
 */
package app.core;

import android.content.Context;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;

import androidx.annotation.NonNull;

import java.io.File;

public final class AppDirectories {

    /**
     * Uses Context.getFilesDir, falling back to a "files" subfolder of the data directory when
     * that is null.
     */
    @NonNull
    public static String getFilesDirectory(@NonNull Context context) {
        File appDir = context.getFilesDir();
        if (appDir != null) {
            return appDir.getPath();
        }
        return new File(getDataDirectory(context), "files").getPath();
    }

    /**
     * On API 21 and above the code cache directory is preferred, and the ordinary cache directory
     * is used only when it is null.
     */
    @NonNull
    public static String getCacheDirectory(@NonNull Context context) {
        File cacheDir;
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            File codeCacheDir = context.getCodeCacheDir();
            if (codeCacheDir == null) {
                codeCacheDir = context.getCacheDir();
            }
            cacheDir = codeCacheDir;
        } else {
            cacheDir = context.getCacheDir();
        }
        // Reached with null only when every platform lookup failed; the path then becomes a
        // "cache" subfolder of the data directory.
        if (cacheDir != null) {
            return cacheDir.getPath();
        }
        return new File(getDataDirectory(context), "cache").getPath();
    }

    /**
     * Context.getDir prefixes the name with "app_", so the fallback "app_flutter" names the same
     * folder that getDir("flutter") would use.
     */
    @NonNull
    public static String getFlutterDirectory(@NonNull Context context) {
        File appDir = context.getDir("flutter", Context.MODE_PRIVATE);
        if (appDir != null) return appDir.getPath();
        return new File(getDataDirectory(context), "app_flutter").getPath();
    }

    /**
     * Context.getDataDir only exists from API 24, so older devices read the path from
     * ApplicationInfo.dataDir instead.
     */
    private static String getDataDirectory(Context context) {
        if (VERSION.SDK_INT >= VERSION_CODES.N) {
            return context.getDataDir().getPath();
        }
        return context.getApplicationInfo().dataDir;
    }
}
