package app.provider;

/**
 * Builds an rpc.RpcClient over the container's common.Transport binding.
 */
public final class ServiceProxyProvider implements components.ComponentFactory {
  @Override
  public final Object create(components.ComponentContainer p) {
    return new rpc.RpcClient((common.Transport) p.get(common.Transport.class));
  }
}
