package app.provider;

/**
 * Returns a new common.Serializer on every call and reads nothing from the container.
 */
public final class DefaultInstanceProvider implements components.ComponentFactory {

  @Override
  public final Object create(components.ComponentContainer p) {
    return new common.Serializer();
  }
}
