package keys;

import jl.p_2;
import jl.q_2;

/**
 * Has no members of its own; Parameters builds DefaultPrimitives when useFastMode is true,
 * AlternatePrimitives otherwise.
 */
abstract class Primitives {

    static class DefaultPrimitives extends Primitives {
        private final ll.d_2 firstDigest = new ll.d_2();
        private final ll.g_2 secondDigest = new ll.g_2();
        private final p_2 cipher = nl.b_2.b(ml.a_2.k());
    }

    static class AlternatePrimitives extends Primitives {
        private final q_2 digest = new ll.h_2(128);
        private final ll.f_2 cipher1 = new ll.f_2(256);
        private final ll.f_2 cipher2 = new ll.f_2(512);
    }
}
