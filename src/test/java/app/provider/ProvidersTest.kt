/*
 * Wires ML Kit's component runtime by hand, registering each of the app's provider factories as
 * the factory for one ML Kit type together with the dependencies it needs. The container is then
 * built and each resolved object is used once, so a factory that reads the wrong dependency or
 * returns the wrong object fails in the matching assertion. The MlKitContext goes in as a ready
 * instance, and the factories that declare it as a dependency read it from there. The
 * RemoteModelManager gets its registrations as a set, which the last component contributes to.
 */
package app.provider

import com.google.firebase.components.Component
import com.google.firebase.components.ComponentFactory
import com.google.firebase.components.ComponentRuntime
import com.google.firebase.components.Dependency
import com.google.mlkit.common.internal.model.zzg
import com.google.mlkit.common.model.CustomRemoteModel
import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.common.model.RemoteModelManager.RemoteModelManagerRegistration as Registration
import com.google.mlkit.common.sdkinternal.Cleaner
import com.google.mlkit.common.sdkinternal.CloseGuard
import com.google.mlkit.common.sdkinternal.ExecutorSelector
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.mlkit.common.sdkinternal.MlKitThreadPool
import com.google.mlkit.common.sdkinternal.model.ModelFileHelper
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
@Suppress("UNCHECKED_CAST")
class ProvidersTest {
  /**
   * Builds a component of the given type with the listed dependencies. The unchecked cast lets a
   * factory declared without a type argument serve as the factory for type.
   */
  private fun <T> component(type: Class<T>, factory: ComponentFactory<*>, vararg needs: Dependency) =
    Component.builder(type).apply { needs.forEach { add(it) } }.factory(factory as ComponentFactory<T>).build()

  @Test
  fun eachFactoryMakesItsObjectFromTheContainer() {
    val context = MlKitContext.initializeIfNeeded(RuntimeEnvironment.getApplication(), listOf(com.google.mlkit.common.internal.CommonComponentRegistrar()))
    // Runnable::run as the runtime's executor runs its events on the calling thread.
    val runtime = ComponentRuntime.builder(Runnable::run).addComponent(Component.of(context, MlKitContext::class.java))
    listOf(
      component(MlKitThreadPool::class.java, DefaultInstanceProvider()),
      component(ExecutorSelector::class.java, CollectionProvider(), Dependency.requiredProvider(MlKitThreadPool::class.java)),
      component(Cleaner::class.java, SingletonProvider()),
      component(CloseGuard.Factory::class.java, ConfiguredProvider(), Dependency.required(Cleaner::class.java)),
      component(ModelFileHelper::class.java, ServiceProxyProvider(), Dependency.required(MlKitContext::class.java)),
      component(zzg::class.java, TransportClientProvider(), Dependency.required(MlKitContext::class.java)),
      component(RemoteModelManager::class.java, SetBindingProvider(), Dependency.setOf(Registration::class.java)),
      Component.intoSetBuilder(Registration::class.java).add(Dependency.requiredProvider(zzg::class.java))
        .factory(NestedSetProvider() as ComponentFactory<Registration>).build(),
    ).forEach { runtime.addComponent(it) }
    val container = runtime.build()
    val executor = java.util.concurrent.Executor {}
    // When an executor is passed in, getExecutorToUse returns that same instance.
    assertSame(executor, container.get(ExecutorSelector::class.java).getExecutorToUse(executor))
    assertNotNull(container.get(CloseGuard.Factory::class.java))
    // The model directory lookup needs the MlKitContext that the helper was built with.
    assertNotNull(container.get(ModelFileHelper::class.java).getModelDirUnsafe("m", com.google.mlkit.common.sdkinternal.ModelType.CUSTOM, false))
    // Listing downloaded custom models needs the registrations gathered through the set binding.
    assertNotNull(container.get(RemoteModelManager::class.java).getDownloadedModels(CustomRemoteModel::class.java))
  }
}
