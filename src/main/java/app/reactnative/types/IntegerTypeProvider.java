package app.reactnative.types;

import Gi.KType;

import zi.Reflection;

import yi.Function0;

/**
 * Returns the KType for Integer.class, the same class as BoxedIntegerTypeProvider.
 */
public final class IntegerTypeProvider implements Function0<KType> {
    public static final IntegerTypeProvider INSTANCE = new IntegerTypeProvider();

    public IntegerTypeProvider() {
    }

    @Override
    public final KType invoke() {
        return Reflection.f(Integer.class);
    }
}
