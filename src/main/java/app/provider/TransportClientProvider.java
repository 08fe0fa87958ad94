package app.provider;

public final class TransportClientProvider implements components.ComponentFactory {
  @Override
  public final Object create(components.ComponentContainer p) {
    // Builds a client.TransportClient over the container's common.Transport binding.
    return new client.TransportClient((common.Transport) p.get(common.Transport.class));
  }
}
