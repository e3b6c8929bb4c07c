package app.core;

import androidx.annotation.Nullable;

public interface ValueProvider {

  /**
   * May return null, so callers must handle a missing value.
   */
  @Nullable
  String getValue();
}
