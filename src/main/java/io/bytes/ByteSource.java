package io.bytes;

/**
 * Bytes given at construction, or the subclass's default bytes when none were given.
 */
abstract class ByteSource {
  private final byte[] holder;

  ByteSource(final byte[] holder) {
    this.holder = holder;
  }

  protected abstract byte[] getDefaultBytes();

  final byte[] getBytes() {
    return holder != null ? holder : getDefaultBytes();
  }
}
