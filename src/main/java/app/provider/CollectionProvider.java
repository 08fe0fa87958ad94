package app.provider;

public final class CollectionProvider implements com.google.firebase.components.ComponentFactory {

  @Override
  public final Object create(com.google.firebase.components.ComponentContainer container) {
    // Hands the factory an MlKitThreadPool provider rather than one resolved instance.
    return new com.google.mlkit.common.sdkinternal.ExecutorSelector(
        container.getProvider(com.google.mlkit.common.sdkinternal.MlKitThreadPool.class));
  }
}
