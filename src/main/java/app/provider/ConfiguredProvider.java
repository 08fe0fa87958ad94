package app.provider;

public final class ConfiguredProvider implements components.ComponentFactory {
  @Override
  public final Object create(components.ComponentContainer p) {
    // Wraps whatever Lock the container supplies; a Lock binding must exist.
    return new common.LockHolder((common.Lock) p.get(common.Lock.class));
  }
}
