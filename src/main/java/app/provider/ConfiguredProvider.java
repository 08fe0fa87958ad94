package app.provider;

public final class ConfiguredProvider implements com.google.firebase.components.ComponentFactory {
  @Override
  public final Object create(com.google.firebase.components.ComponentContainer container) {
    // Wraps whatever Cleaner the container supplies; a Cleaner binding must exist.
    return new com.google.mlkit.common.sdkinternal.CloseGuard.Factory(container.get(com.google.mlkit.common.sdkinternal.Cleaner.class));
  }
}
