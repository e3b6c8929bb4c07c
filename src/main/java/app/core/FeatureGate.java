/*
 * Exposes two static boolean feature flags, read from a single shared gate that is created when
 * the class loads. The gate wraps a provider of a FeatureFlagsImpl instance, and each flag read
 * fetches a FeatureFlags object through get.
 */
package app.core;

public final class FeatureGate
    implements Provider {
  private final Provider<FeatureFlags> delegate;

  /**
   * Built through the public no-argument constructor, so the static flag readers always use the
   * FeatureFlagsImpl-backed provider.
   */
  private static FeatureGate instance = new FeatureGate();

  private FeatureGate(Provider<FeatureFlags> delegate) {
    this.delegate = Providers.wrap(delegate);
  }

  public static boolean isPrimaryOn() {
    FeatureFlags tmp = (FeatureFlags) instance.get();
    return tmp.flagA;
  }

  public static boolean isSecondaryOn() {
    FeatureFlags tmp = (FeatureFlags) instance.get();
    return tmp.flagB;
  }

  /**
   * The class implements the raw Provider type, so get returns Object and callers cast the result
   * to FeatureFlags.
   */
  @Override
  public final Object get() {
    return (FeatureFlags) delegate.get();
  }

  public FeatureGate() {
    this(Providers.of(new FeatureFlagsImpl()));
  }
}
