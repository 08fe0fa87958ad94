/*
 * Supplies, as a no-argument function, the Kotlin reflection type of java.lang.Float, built by
 * Reflection.typeOf on each call.
 */
package app.reactnative.types;

import kotlin.reflect.KType;

import kotlin.jvm.internal.Reflection;

import kotlin.jvm.functions.Function0;

public final class FloatTypeProvider implements Function0<KType> {
    public static final FloatTypeProvider INSTANCE = new FloatTypeProvider();

    public FloatTypeProvider() {
    }

    @Override
    public final KType invoke() {
        return Reflection.typeOf(Float.class);
    }
}
