package app.provider;

public final class SingletonProvider implements components.ComponentFactory {
  @Override
  public final Object create(components.ComponentContainer p) {
    // Creates the lock through common.Lock.create(); the container is not consulted.
    return common.Lock.create();
  }
}
