package app.provider;

import java.util.Set;

public final class SetBindingProvider implements components.ComponentFactory {
  @Override
  public final Object create(components.ComponentContainer p) {
    // Builds the registry from every Registry.Entry bound into the container's set.
    Set entries = p.setOf(registry.Registry.Entry.class);
    return new registry.Registry(entries);
  }
}
