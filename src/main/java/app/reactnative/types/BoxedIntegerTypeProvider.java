package app.reactnative.types;

import Gi.KType;

import zi.Reflection;

import yi.Function0;

/**
 * Returns the KType for Integer.class, the same class as IntegerTypeProvider.
 */
public final class BoxedIntegerTypeProvider implements Function0<KType> {
    public static final BoxedIntegerTypeProvider INSTANCE = new BoxedIntegerTypeProvider();

    public BoxedIntegerTypeProvider() {
    }

    @Override
    public final KType invoke() {
        return Reflection.f(Integer.class);
    }
}
