/*
 * Exposes one static boolean setting, read from a single shared gate created at class load. The
 * gate wraps a provider of a SettingsFlagsImpl instance, and isEnabled fetches a SettingsFlags
 * object through get and asks it for enabled().
 */
package app.core;

public final class SettingsGate implements Provider {
  private final Provider<SettingsFlags> delegate;
  private static SettingsGate instance = new SettingsGate();

  private SettingsGate(Provider<SettingsFlags> delegate) {
    this.delegate = Providers.wrap(delegate);
  }

  public static boolean isEnabled() {
    SettingsFlags o = (SettingsFlags)instance.get();
    return o.enabled();
  }

  public SettingsGate() {
    this(Providers.of(new SettingsFlagsImpl()));
  }

  /**
   * The class implements the raw Provider type, so get returns Object and isEnabled casts it back
   * to SettingsFlags.
   */
  @Override
  public final Object get() {
    return (SettingsFlags)this.delegate.get();
  }
}
