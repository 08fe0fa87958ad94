package app.provider;

public final class SingletonProvider implements com.google.firebase.components.ComponentFactory {
  @Override
  public final Object create(com.google.firebase.components.ComponentContainer container) {
    // Creates the cleaner through Cleaner.create(); the container is not consulted.
    return com.google.mlkit.common.sdkinternal.Cleaner.create();
  }
}
