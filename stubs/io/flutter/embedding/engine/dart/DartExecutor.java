// Stand-in for Flutter's DartExecutor (io.flutter.embedding.engine.dart): here it only hands out the engine's
// messenger.
package io.flutter.embedding.engine.dart;

import app.core.BinaryMessenger;

public class DartExecutor {
    private final BinaryMessenger messenger;

    public DartExecutor(BinaryMessenger messenger) {
        this.messenger = messenger;
    }

    public BinaryMessenger getBinaryMessenger() {
        return messenger;
    }
}
