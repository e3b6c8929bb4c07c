// Stand-in for Flutter's PlatformViewRegistry (io.flutter.plugin.platform): view type -> factory.
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    boolean registerViewFactory(String viewType, PlatformViewFactory factory);
}
