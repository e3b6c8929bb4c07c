// Stand-in for Flutter's MethodChannel (io.flutter.plugin.common.MethodChannel; `qu` and `Channel` in the
// first commit) with its MethodCallHandler and Result. Calls go through the stand-in BinaryMessenger.
package app.core;

public class MethodChannelHost {

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, MethodResult result);
    }

    public interface MethodResult {
        void success(Object result);

        void error(String code, String message, Object details);

        void notImplemented();
    }

    /** The answer to a call from Dart; it may come later than the call. */
    public static class Reply implements MethodResult {
        public boolean answered;
        public boolean notImplemented;
        public Object value;
        public String errorCode;
        public String errorMessage;

        @Override
        public void success(Object result) {
            answered = true;
            value = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            answered = true;
            errorCode = code;
            errorMessage = message;
        }

        @Override
        public void notImplemented() {
            answered = true;
            notImplemented = true;
        }
    }

    /** A method invoked on Dart; Dart's answer is played by calling callback.success(x). */
    public static class Sent {
        public final String method;
        public final Object arguments;
        public final MethodResult callback;

        Sent(String method, Object arguments, MethodResult callback) {
            this.method = method;
            this.arguments = arguments;
            this.callback = callback;
        }
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannelHost(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, MethodResult callback) {
        messenger.send(name, new Sent(method, arguments, callback));
    }
}
