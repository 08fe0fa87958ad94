package app.provider;

import java.util.Set;

public final class SetBindingProvider implements com.google.firebase.components.ComponentFactory {
  @Override
  public final Object create(com.google.firebase.components.ComponentContainer container) {
    // Builds the RemoteModelManager from every registration bound into the container's set.
    Set entries = container.setOf(com.google.mlkit.common.model.RemoteModelManager.RemoteModelManagerRegistration.class);
    return new com.google.mlkit.common.model.RemoteModelManager(entries);
  }
}
