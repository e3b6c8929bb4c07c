// Stand-in for Flutter's FlutterPlugin (io.flutter.embedding.engine.plugins.FlutterPlugin; `rg` in the project's
// files): d = onAttachedToEngine, f = onDetachedFromEngine; rg.b = FlutterPluginBinding.
package app.core;

import android.content.Context;

public interface rg {

    void d(b binding);

    void f(b binding);

    class b {
        private final Context applicationContext;
        private final BinaryMessenger messenger;

        public b(Context applicationContext, BinaryMessenger messenger) {
            this.applicationContext = applicationContext;
            this.messenger = messenger;
        }

        /** The application context. */
        public Context a() {
            return applicationContext;
        }

        /** The engine's messenger. */
        public BinaryMessenger b() {
            return messenger;
        }
    }
}
