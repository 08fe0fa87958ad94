/*
 * ByteSource subclass that forwards its holder array and builds default bytes through
 * ByteStrings.fromString.
 */
package io.bytes;

final class BytesSourceA extends ByteSource {
  BytesSourceA(final byte[] holder) {
    super(holder);
  }

  @Override
  protected final byte[] getDefaultBytes() {
    return ByteStrings.fromString("");
  }
}
