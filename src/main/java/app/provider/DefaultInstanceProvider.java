package app.provider;

/**
 * Returns a new MlKitThreadPool on every call and reads nothing from the container.
 */
public final class DefaultInstanceProvider implements com.google.firebase.components.ComponentFactory {

  @Override
  public final Object create(com.google.firebase.components.ComponentContainer container) {
    return new com.google.mlkit.common.sdkinternal.MlKitThreadPool();
  }
}
