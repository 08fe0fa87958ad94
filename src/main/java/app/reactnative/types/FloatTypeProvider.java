package app.reactnative.types;

import Gi.KType;

import zi.Reflection;

import yi.Function0;

/**
 * Returns the KType for Float.class, the same class as BoxedFloatTypeProvider.
 */
public final class FloatTypeProvider implements Function0<KType> {
    public static final FloatTypeProvider INSTANCE = new FloatTypeProvider();

    public FloatTypeProvider() {
    }

    @Override
    public final KType invoke() {
        return Reflection.f(Float.class);
    }
}
