/*
 * Supplies, as a no-argument function, the Kotlin reflection type for java.lang.Integer, built by
 * Reflection.typeOf on each call.
 */
package app.reactnative.types;

import kotlin.reflect.KType;

import kotlin.jvm.internal.Reflection;

import kotlin.jvm.functions.Function0;

public final class BoxedIntegerTypeProvider implements Function0<KType> {
    public static final BoxedIntegerTypeProvider INSTANCE = new BoxedIntegerTypeProvider();

    public BoxedIntegerTypeProvider() {
    }

    @Override
    public final KType invoke() {
        return Reflection.typeOf(Integer.class);
    }
}
