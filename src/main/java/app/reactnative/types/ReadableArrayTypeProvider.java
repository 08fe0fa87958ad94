package app.reactnative.types;

import Gi.KType;

import com.facebook.react.bridge.ReadableArray;

import zi.Reflection;

import yi.Function0;

/**
 * Returns the KType for the React Native bridge ReadableArray class.
 */
public final class ReadableArrayTypeProvider implements Function0<KType> {
    public static final ReadableArrayTypeProvider INSTANCE = new ReadableArrayTypeProvider();

    public ReadableArrayTypeProvider() {
    }

    @Override
    public final KType invoke() {
        return Reflection.f(ReadableArray.class);
    }
}
