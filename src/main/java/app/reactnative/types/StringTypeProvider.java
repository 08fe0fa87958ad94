package app.reactnative.types;

import Gi.KType;

import zi.Reflection;

import yi.Function0;

/**
 * Returns the KType for String.class, shared as a single INSTANCE.
 */
public final class StringTypeProvider implements Function0<KType> {
    public static final StringTypeProvider INSTANCE = new StringTypeProvider();

    public StringTypeProvider() {
    }

    @Override
    public final KType invoke() {
        return Reflection.f(String.class);
    }
}
