/*
 * Singleton kotlinx serializer for List<QuavatecNode> that forwards every call to the built-in
 * list serializer over QuavatecNodeSerializer. Because it reuses that serializer's descriptor, its
 * encoded form is the same as a plain list's. serialize casts its untyped value and passes it to
 * encodeList.
 */
package quavatec.serial;

import java.util.List;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import quavatec.models.QuavatecNode;

import kotlin.jvm.internal.Intrinsics;

public final class ListSerializer implements KSerializer {
    public static final ListSerializer INSTANCE = new ListSerializer();
    public static final int STABILITY = 8;


    private static final KSerializer listSerializer = BuiltinSerializersKt.ListSerializer(QuavatecNodeSerializer.INSTANCE);
    /**
     * Must stay below listSerializer, because static fields initialise in order and moving this
     * line up would call getDescriptor on null.
     */
    private static final SerialDescriptor descriptor = listSerializer.getDescriptor();

    private ListSerializer() {
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public List<QuavatecNode> deserialize(Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        return (List<QuavatecNode>) listSerializer.deserialize(decoder);
    }

    public void encodeList(Encoder encoder, List<QuavatecNode> value) {
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(value, "value");
        listSerializer.serialize(encoder, value);
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
        // A value that is not a List fails here with ClassCastException before anything is
        // written.
        encodeList(encoder, (List<QuavatecNode>) value);
    }
}
