/*
 * Checks that BytesSourceA turns null into an empty array and that BytesSourceB returns the bytes
 * it was given.
 */
package io.bytes

import org.junit.Assert.assertArrayEquals
import org.junit.Test

class ByteSourceTest {
  @Test
  fun givenBytesOrTheEmptyDefault() {
    assertArrayEquals(byteArrayOf(), BytesSourceA(null).bytes)
    assertArrayEquals(byteArrayOf(7), BytesSourceB(byteArrayOf(7)).bytes)
  }
}
