// Stand-in for the Expo modules runtime (expo-modules-core): the ModuleDefinition { } DSL and what it builds.
package expo.modules.kotlin.modules

import expo.modules.kotlin.Promise
import expo.modules.kotlin.functions.AsyncFunctionBuilder
import expo.modules.kotlin.functions.FunctionComponent
import kotlin.reflect.KType
import kotlin.reflect.typeOf

@Suppress("FunctionName")
inline fun Module.ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
  ModuleDefinitionBuilder(this).also(block).buildModule()

class ModuleDefinitionData(
  val name: String,
  val events: List<String>,
  val syncFunctions: Map<String, FunctionComponent>,
  val asyncFunctions: Map<String, FunctionComponent>,
  val onStartObserving: Map<String?, () -> Unit>,
  val onStopObserving: Map<String?, () -> Unit>,
  val onDestroy: (() -> Unit)?
)

@Suppress("FunctionName", "unused")
class ModuleDefinitionBuilder(val module: Module? = null) {
  private var name: String? = null
  private val events = mutableListOf<String>()
  val syncFunctions = linkedMapOf<String, FunctionComponent>()
  val asyncFunctions = linkedMapOf<String, FunctionComponent>()
  private val onStartObserving = mutableMapOf<String?, () -> Unit>()
  private val onStopObserving = mutableMapOf<String?, () -> Unit>()
  private var onDestroy: (() -> Unit)? = null

  fun Name(name: String) {
    this.name = name
  }

  fun Events(vararg names: String) {
    events += names
  }

  fun OnStartObserving(eventName: String? = null, body: () -> Unit) {
    onStartObserving[eventName] = body
  }

  fun OnStopObserving(eventName: String? = null, body: () -> Unit) {
    onStopObserving[eventName] = body
  }

  fun OnDestroy(body: () -> Unit) {
    onDestroy = body
  }

  // Function and AsyncFunction take only zero to three parameters in this stub, while
  // expo-modules-core declares overloads for more.
  fun Function(name: String, body: () -> Any?) = sync(name, emptyList()) { body() }

  inline fun <reified P0> Function(name: String, crossinline body: (P0) -> Any?) =
    sync(name, listOf(typeOf<P0>())) { body(it[0] as P0) }

  inline fun <reified P0, reified P1> Function(name: String, crossinline body: (P0, P1) -> Any?) =
    sync(name, listOf(typeOf<P0>(), typeOf<P1>())) { body(it[0] as P0, it[1] as P1) }

  inline fun <reified P0, reified P1, reified P2> Function(name: String, crossinline body: (P0, P1, P2) -> Any?) =
    sync(name, listOf(typeOf<P0>(), typeOf<P1>(), typeOf<P2>())) { body(it[0] as P0, it[1] as P1, it[2] as P2) }

  fun AsyncFunction(name: String, body: () -> Any?) = async(name, emptyList()) { body() }

  inline fun <reified P0> AsyncFunction(name: String, crossinline body: (P0) -> Any?) =
    async(name, listOf(typeOf<P0>())) { body(it[0] as P0) }

  inline fun <reified P0, reified P1> AsyncFunction(name: String, crossinline body: (P0, P1) -> Any?) =
    async(name, listOf(typeOf<P0>(), typeOf<P1>())) { body(it[0] as P0, it[1] as P1) }

  inline fun <reified P0, reified P1, reified P2> AsyncFunction(name: String, crossinline body: (P0, P1, P2) -> Any?) =
    async(name, listOf(typeOf<P0>(), typeOf<P1>(), typeOf<P2>())) { body(it[0] as P0, it[1] as P1, it[2] as P2) }

  fun AsyncFunction(name: String) = AsyncFunctionBuilder(this, name)

  fun sync(name: String, types: List<KType>, body: (Array<Any?>) -> Any?): FunctionComponent =
    FunctionComponent(name, types, async = false, body = body).also { syncFunctions[name] = it }

  fun async(name: String, types: List<KType>, body: (Array<Any?>) -> Any?): FunctionComponent =
    FunctionComponent(name, types, async = true, body = body).also { asyncFunctions[name] = it }

  fun coroutine(name: String, types: List<KType>, body: suspend (Array<Any?>) -> Any?): FunctionComponent =
    FunctionComponent(name, types, async = true, suspendBody = body).also { asyncFunctions[name] = it }

  fun buildModule(): ModuleDefinitionData {
    val moduleName = name ?: module?.javaClass?.simpleName ?: "Module"
    module?.registeredName = moduleName
    return ModuleDefinitionData(
      moduleName, events.toList(), syncFunctions.toMap(), asyncFunctions.toMap(),
      onStartObserving.toMap(), onStopObserving.toMap(), onDestroy
    )
  }
}

/** True when the parameter is the Promise that the function settles itself. */
internal fun KType.isPromise() = classifier == Promise::class
