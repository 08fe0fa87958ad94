/*
 * Supplies, as a no-argument function, the Kotlin reflection type for java.lang.String, built by
 * Reflection.typeOf on each call.
 */
package app.reactnative.types;

import kotlin.reflect.KType;

import kotlin.jvm.internal.Reflection;

import kotlin.jvm.functions.Function0;

public final class StringTypeProvider implements Function0<KType> {
    public static final StringTypeProvider INSTANCE = new StringTypeProvider();

    public StringTypeProvider() {
    }

    @Override
    public final KType invoke() {
        return Reflection.typeOf(String.class);
    }
}
