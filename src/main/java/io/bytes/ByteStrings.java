/*
 * Helper class with no instances that encodes strings as UTF-8, whatever the platform's default
 * charset is.
 */
package io.bytes;

import java.nio.charset.StandardCharsets;

final class ByteStrings {
  private ByteStrings() {
  }

  /** The string's UTF-8 bytes. */
  static byte[] fromString(final String value) {
    return value.getBytes(StandardCharsets.UTF_8);
  }
}
