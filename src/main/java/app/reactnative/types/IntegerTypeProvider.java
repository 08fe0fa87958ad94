/*
 * Supplies, as a no-argument function, the Kotlin reflection type of java.lang.Integer, built by
 * Reflection.typeOf on each call.
 */
package app.reactnative.types;

import kotlin.reflect.KType;

import kotlin.jvm.internal.Reflection;

import kotlin.jvm.functions.Function0;

public final class IntegerTypeProvider implements Function0<KType> {
    public static final IntegerTypeProvider INSTANCE = new IntegerTypeProvider();

    public IntegerTypeProvider() {
    }

    @Override
    public final KType invoke() {
        return Reflection.typeOf(Integer.class);
    }
}
