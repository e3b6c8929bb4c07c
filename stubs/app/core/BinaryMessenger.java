// Stand-in for the Flutter engine's binary messenger (io.flutter.plugin.common.BinaryMessenger; `h2` in the
// first commit). The Flutter engine is not served: here "Dart" is whoever calls callFromDart, and what the
// plug-ins invoke on Dart is recorded for sentToDart.
package app.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {

    private final Map<String, MethodChannelHost.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, List<MethodChannelHost.Sent>> sent = new HashMap<>();

    void setHandler(String channel, MethodChannelHost.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    void send(String channel, MethodChannelHost.Sent message) {
        List<MethodChannelHost.Sent> list = sent.get(channel);
        if (list == null) {
            list = new ArrayList<>();
            sent.put(channel, list);
        }
        list.add(message);
    }

    /**
     * Delivers a method call from Dart to the handler set on the channel. As in Flutter, a channel with
     * no handler answers "not implemented", and a RuntimeException in the handler becomes an error reply.
     */
    public MethodChannelHost.Reply callFromDart(String channel, String method, Object arguments) {
        MethodChannelHost.Reply reply = new MethodChannelHost.Reply();
        MethodChannelHost.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return reply;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        } catch (RuntimeException e) {
            reply.error("error", e.getMessage(), null);
        }
        return reply;
    }

    /** What the plug-ins invoked on Dart over this channel, in order. */
    public List<MethodChannelHost.Sent> sentToDart(String channel) {
        List<MethodChannelHost.Sent> list = sent.get(channel);
        return list == null ? new ArrayList<>() : list;
    }
}
