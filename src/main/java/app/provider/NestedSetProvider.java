package app.provider;

public final class NestedSetProvider implements com.google.firebase.components.ComponentFactory {
  @Override
  public final Object create(com.google.firebase.components.ComponentContainer container) {
    // Adds a registration keyed by CustomRemoteModel that holds the custom-model manager's provider.
    return new com.google.mlkit.common.model.RemoteModelManager.RemoteModelManagerRegistration(
        com.google.mlkit.common.model.CustomRemoteModel.class,
        (com.google.firebase.inject.Provider) container.getProvider(com.google.mlkit.common.internal.model.zzg.class));
  }
}
