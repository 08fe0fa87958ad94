/*
 * Tests keys of two families and the sizes derived by Parameters. The first test builds public and
 * private keys from one array, then changes that array and every returned encoding, and expects
 * each later getEncoded call to give the original bytes. The second pins roundBound and wordCount
 * for fixed inputs.
 */
package keys

import org.bouncycastle.pqc.crypto.ntru.NTRUParameters
import org.bouncycastle.pqc.crypto.saber.SABERParameters
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class KeysTest {
  @Test
  fun keysOfBothFamiliesKeepCopiesOfTheirBytesAndTellPrivateFromPublic() {
    val bytes = byteArrayOf(1, 2, 3)
    val keys = listOf(
      PublicKeyImpl(SABERParameters.saberkem128r3, bytes).let { it to it::getEncoded },
      PrivateKeyImpl(SABERParameters.saberkem128r3, bytes).let { it to it::getEncoded },
      app.keys.PublicKey(NTRUParameters.ntruhps2048509, bytes).let { it to it::getEncoded },
      app.keys.PrivateKey(NTRUParameters.ntruhps2048509, bytes).let { it to it::getEncoded },
    )
    bytes[0] = 9
    // A write into a returned array must not reach the key's own copy, so the next call still
    // yields 1, 2, 3.
    keys.forEach { (_, encoded) -> encoded()[1] = 9 }
    keys.forEach { (_, encoded) -> assertArrayEquals(byteArrayOf(1, 2, 3), encoded()) }
    assertEquals(listOf(false, true, false, true), keys.map { it.first.isPrivate })
  }

  @Test
  fun sizesFollowTheVariantAndTheMasking() {
    val rounds = listOf(2, 3, 4).map { Parameters(it, 256, true, false).roundBound }
    assertEquals(listOf(3, 4, 6), rounds)
    assertEquals(416, Parameters(3, 256, true, false).wordCount)
    assertEquals(384, Parameters(3, 256, false, true).wordCount)
  }
}
