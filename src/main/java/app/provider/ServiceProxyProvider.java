/*
 * Firebase component factory for ML Kit. Each create call builds a fresh helper and resolves its
 * MlKitContext dependency from the container at that moment.
 */
package app.provider;

/**
 * Builds a ModelFileHelper over the container's MlKitContext binding.
 */
public final class ServiceProxyProvider implements com.google.firebase.components.ComponentFactory {
  @Override
  public final Object create(com.google.firebase.components.ComponentContainer container) {
    return new com.google.mlkit.common.sdkinternal.model.ModelFileHelper(container.get(com.google.mlkit.common.sdkinternal.MlKitContext.class));
  }
}
