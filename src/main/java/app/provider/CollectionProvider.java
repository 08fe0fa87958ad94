package app.provider;

public final class CollectionProvider implements components.ComponentFactory {

  @Override
  public final Object create(components.ComponentContainer p) {
    // Hands the factory a Serializer provider rather than one resolved instance.
    return new common.SerializerFactory(
        p.getProvider(common.Serializer.class));
  }
}
