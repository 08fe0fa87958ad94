/*
 * Mirrors BytesSourceA: passes the holder array up and builds default bytes through
 * ByteStrings.fromString.
 */
package io.bytes;

final class BytesSourceB extends ByteSource {
  BytesSourceB(final byte[] holder) {
    super(holder);
  }

  @Override
  protected final byte[] getDefaultBytes() {
    return ByteStrings.fromString("");
  }
}
