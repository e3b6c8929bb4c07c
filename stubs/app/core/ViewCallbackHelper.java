// Stand-in for the bodies of Flutter's PlatformView default callbacks (flutter view attached/detached, input
// connection locked/unlocked), which do nothing.
package app.core;

import android.view.View;

public final class ViewCallbackHelper {
    private ViewCallbackHelper() {
    }

    public static void onAttach(PlatformView view) {
    }

    public static void onViewAttached(PlatformView view, View flutterView) {
    }

    public static void onDetach(PlatformView view) {
    }

    public static void onSuspend(PlatformView view) {
    }
}
