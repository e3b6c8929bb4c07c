// Stand-in for Flutter's PlatformView (io.flutter.plugin.platform.PlatformView): a native view shown inside the
// Flutter UI. Its default callbacks do nothing, as Flutter's do (see ViewCallbackHelper).
package app.core;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();

    default void onAttach() {
        ViewCallbackHelper.onAttach(this);
    }

    default void onViewAttached(View view) {
        ViewCallbackHelper.onViewAttached(this, view);
    }

    default void onDetach() {
        ViewCallbackHelper.onDetach(this);
    }

    default void onSuspend() {
        ViewCallbackHelper.onSuspend(this);
    }
}
