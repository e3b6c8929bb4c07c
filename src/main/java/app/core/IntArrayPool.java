/*
 * Describes int arrays to a generic array pool: how to create one, how to measure it by its
 * element count, the pool's size limit and a display name.
 */
package app.core;

/** Integer arrays pool. */
public final class IntArrayPool implements ArrayPoolAdapter<int[]> {
  /**
   * The value the pool reads through getMaxPoolSize.
   */
  private static final int MAX_SIZE = 4;

  /** {@inheritDoc} */
  @Override
  public int getMaxPoolSize() {
    return MAX_SIZE;
  }

  /** {@inheritDoc} */
  @Override
  public int sizeOf(int[] data) {
    // Size is the element count, not bytes; for example, an int[16] reports 16.
    return data.length;
  }

  /** {@inheritDoc} */
  @Override
  public int[] newArray(int size) {
    return new int[size];
  }

  /** {@inheritDoc} */
  @Override
  public String getName() {
    return "IntegerArrayPool";
  }
}
