package app.reactnative.types;

import Gi.KType;

import zi.Reflection;

import yi.Function0;

/**
 * Returns the KType for Float.class, the same class as FloatTypeProvider.
 */
public final class BoxedFloatTypeProvider implements Function0<KType> {
    public static final BoxedFloatTypeProvider INSTANCE = new BoxedFloatTypeProvider();

    public BoxedFloatTypeProvider() {
    }

    @Override
    public final KType invoke() {
        return Reflection.f(Float.class);
    }
}
