/*
 * Supplies, as a no-argument function, the Kotlin reflection type for the React Native bridge's
 * ReadableArray, built by Reflection.typeOf on each call.
 */
package app.reactnative.types;

import kotlin.reflect.KType;

import com.facebook.react.bridge.ReadableArray;

import kotlin.jvm.internal.Reflection;

import kotlin.jvm.functions.Function0;

public final class ReadableArrayTypeProvider implements Function0<KType> {
    public static final ReadableArrayTypeProvider INSTANCE = new ReadableArrayTypeProvider();

    public ReadableArrayTypeProvider() {
    }

    @Override
    public final KType invoke() {
        return Reflection.typeOf(ReadableArray.class);
    }
}
