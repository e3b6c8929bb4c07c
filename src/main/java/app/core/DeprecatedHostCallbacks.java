/*
 * Declares deprecated callbacks for posting a Runnable, reporting availability, creating a View
 * from a Context and optional saved Bundle, and saving state into a nullable Bundle.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@Deprecated
public interface DeprecatedHostCallbacks {

    void post(@NonNull Runnable r);

    @SuppressLint("NewApi")
    boolean isAvailable();

    @Nullable
    View createView(@NonNull Context context, @Nullable Bundle savedInstanceState);

    @SuppressLint("NewApi")
    @Nullable
    Bundle saveState();

}
