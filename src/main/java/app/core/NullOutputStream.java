package app.core;

import com.google.common.base.Preconditions;

import java.io.OutputStream;

/**
 * OutputStream implementation that does nothing. Similar to
 * {@code /dev/null}.
 */
final class NullOutputStream extends OutputStream {
  /**
   * Discards the specified byte array.
   */
  @Override
  public final void write(byte[] b) {
    // A null array still throws, as with a real stream, even though nothing is written.
    Preconditions.checkNotNull(b);
  }

  /**
   * Discards the specified byte array.
   */
  @Override
  public final void write(byte[] b, int off, int len) {
    Preconditions.checkNotNull(b);
  }

  /**
   * Discards the specified byte.
   */
  @Override
  public final void write(int b) {
  }

  @Override
  public final String toString() {
    return "ByteStreams.nullOutputStream()";
  }
}
