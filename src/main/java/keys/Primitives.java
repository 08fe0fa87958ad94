/*
 * Holds two sets of hash and cipher objects; Parameters stores a DefaultPrimitives when
 * useFastMode is set and an AlternatePrimitives otherwise.
 */
package keys;

import org.bouncycastle.crypto.StreamCipher;
import org.bouncycastle.crypto.Xof;

abstract class Primitives {

    static class DefaultPrimitives extends Primitives {
        /**
         * Each instance creates its own SHA-256, SHA-512 and AES counter-mode objects rather than
         * sharing them.
         */
        private final org.bouncycastle.crypto.digests.SHA256Digest firstDigest = new org.bouncycastle.crypto.digests.SHA256Digest();
        private final org.bouncycastle.crypto.digests.SHA512Digest secondDigest = new org.bouncycastle.crypto.digests.SHA512Digest();
        private final StreamCipher cipher = org.bouncycastle.crypto.modes.SICBlockCipher.newInstance(org.bouncycastle.crypto.engines.AESEngine.newInstance());
    }

    static class AlternatePrimitives extends Primitives {
        /**
         * SHAKE128 plus SHA3-256 and SHA3-512, also created per instance.
         */
        private final Xof digest = new org.bouncycastle.crypto.digests.SHAKEDigest(128);
        private final org.bouncycastle.crypto.digests.SHA3Digest sha3Digest256 = new org.bouncycastle.crypto.digests.SHA3Digest(256);
        private final org.bouncycastle.crypto.digests.SHA3Digest sha3Digest512 = new org.bouncycastle.crypto.digests.SHA3Digest(512);
    }
}
