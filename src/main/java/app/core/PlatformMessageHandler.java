package app.core;

import io.flutter.embedding.engine.FlutterJNI;

/**
 * Declares attaching to and detaching from FlutterJNI, setting a delegate, and reading or checking
 * arguments by position and key.
 */
public interface PlatformMessageHandler {
    void detach();

    void setDelegate(PlatformDelegate delegate);

    void attach(FlutterJNI flutterJNI);

    String getStringArg(int position, String key);

    boolean hasArg(int position, String key);

    void onMessage(int position, String key);
}
