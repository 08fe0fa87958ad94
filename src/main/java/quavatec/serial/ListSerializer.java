package quavatec.serial;

import java.util.List;

import lk.f_2;

import quavatec.models.QuavatecNode;

import zi.s_2;

public final class ListSerializer implements ik.b_2 {
    public static final ListSerializer INSTANCE = new ListSerializer();
    public static final int maxSize = 8;


    /**
     * Must come first: descriptor below is read from it during static initialization, so these two
     * fields cannot swap order.
     */
    private static final ik.b_2 listSerializer = jk.a_2.g(QuavatecNodeSerializer.INSTANCE);
    private static final kk.e_2 descriptor = listSerializer.getDescriptor();

    private ListSerializer() {
    }

    @Override
    public kk.e_2 getDescriptor() {
        return descriptor;
    }

    @Override
    public List<QuavatecNode> deserialize(lk.e_2 decoder) {
        s_2.h(decoder, "decoder");
        return (List<QuavatecNode>) listSerializer.deserialize(decoder);
    }

    public void encodeList(f_2 encoder, List<QuavatecNode> value) {
        s_2.h(encoder, "encoder");
        s_2.h(value, "value");
        listSerializer.serialize(encoder, value);
    }

    /**
     * Casts to List without checking element types; a value that is not a List throws
     * ClassCastException.
     */
    @Override
    public void serialize(f_2 encoder, Object value) {
        encodeList(encoder, (List<QuavatecNode>) value);
    }
}
