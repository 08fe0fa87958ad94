package app.provider;

public final class NestedSetProvider implements components.ComponentFactory {
  @Override
  public final Object create(components.ComponentContainer p) {
    // Adds a Registry.Entry keyed by Marker that holds a TransportClient provider.
    return new registry.Registry.Entry(
        registry.Marker.class,
        p.getProvider(client.TransportClient.class));
  }
}
