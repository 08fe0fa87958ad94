package app.provider;

public final class TransportClientProvider implements com.google.firebase.components.ComponentFactory {
  @Override
  public final Object create(com.google.firebase.components.ComponentContainer container) {
    // Builds the custom-model manager over the container's MlKitContext binding.
    return new com.google.mlkit.common.internal.model.zzg(container.get(com.google.mlkit.common.sdkinternal.MlKitContext.class));
  }
}
