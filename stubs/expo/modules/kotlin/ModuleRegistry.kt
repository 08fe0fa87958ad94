// Stand-in for the Expo modules runtime (expo-modules-core): creates the app's modules from its module list, calls
// their functions by name with JS (JSON) arguments, and hands back results, rejections and events as JS sees them.
package expo.modules.kotlin

import android.os.Bundle
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionData
import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.reflect.full.findAnnotation
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible

class ModuleRegistry(
  val appContext: AppContext,
  private val moduleClasses: List<Class<out Module>>
) {
  class Holder(val module: Module, val definition: ModuleDefinitionData)

  /** A settled call: the value as JS sees it, or the rejection's code and message. */
  data class Result(val value: Any?, val code: String? = null, val message: String? = null) {
    val rejected get() = code != null
  }

  data class Event(val module: String, val name: String, val body: Any?)

  private val holders = linkedMapOf<String, Holder>()
  private var created = 0
  val events = mutableListOf<Event>()

  init {
    appContext.eventListener = { module, name, body -> synchronized(events) { events += Event(module, name, toJs(body)) } }
  }

  /** The module registered under [name], created on first use, once per registry. */
  fun get(name: String): Holder? {
    holders[name]?.let { return it }
    while (created < moduleClasses.size) {
      val module = moduleClasses[created++].getDeclaredConstructor().newInstance()
      module.appContext = appContext
      val holder = Holder(module, module.definition())
      holders[holder.definition.name] = holder
      if (holder.definition.name == name) return holder
    }
    return null
  }

  /** What a JS listener's attaching does: the module's OnStartObserving for [event]. */
  fun startObserving(module: String, event: String) {
    val definition = get(module)?.definition ?: return
    (definition.onStartObserving[event] ?: definition.onStartObserving[null])?.invoke()
  }

  /**
   * Calls [module].[function] and waits up to [timeoutMs] for its result, calling [idle] meanwhile so that work
   * posted to the main thread runs while the caller (on that thread) waits.
   */
  fun call(module: String, function: String, args: List<Any?>, timeoutMs: Long = 30_000, idle: () -> Unit = {}): Result {
    val holder = get(module) ?: return Result(null, "ERR_MODULE_NOT_FOUND", "Cannot find native module '$module'")
    val component = holder.definition.syncFunctions[function] ?: holder.definition.asyncFunctions[function]
      ?: return Result(null, "ERR_FUNCTION_NOT_FOUND", "$module.$function is not a function")
    val latch = CountDownLatch(1)
    var result: Result? = null
    component.call(appContext, args, object : Promise {
      override fun resolve(value: Any?) {
        if (result == null) result = Result(toJs(value))
        latch.countDown()
      }

      override fun reject(code: String, message: String?, cause: Throwable?) {
        if (result == null) result = Result(null, code, message)
        latch.countDown()
      }
    })
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!latch.await(5, TimeUnit.MILLISECONDS)) {
      idle()
      if (System.currentTimeMillis() > deadline) return Result(null, "ERR_TIMEOUT", "$module.$function did not settle")
    }
    idle()
    return result!!
  }

  /** Runs each created module's OnDestroy, as the runtime does when the app's JS context goes away. */
  fun destroy() = holders.values.forEach { it.definition.onDestroy?.invoke() }

  companion object {
    /** Converts a Kotlin value to what JS receives: null, Boolean, Number, String, List or Map. */
    fun toJs(value: Any?): Any? = when (value) {
      null, Unit -> null
      is Boolean, is Number, is String -> value
      is Char -> value.toString()
      is Enum<*> -> value.name
      is Map<*, *> -> value.entries.associate { (k, v) -> k.toString() to toJs(v) }
      is Bundle -> value.keySet().associateWith { @Suppress("DEPRECATION") toJs(value.get(it)) }
      is Iterable<*> -> value.map { toJs(it) }
      is Array<*> -> value.map { toJs(it) }
      is IntArray -> value.toList()
      is LongArray -> value.toList()
      is DoubleArray -> value.toList()
      is FloatArray -> value.toList()
      is BooleanArray -> value.toList()
      is Record -> value::class.memberProperties.filter { it.findAnnotation<Field>() != null }.associate { p ->
        p.isAccessible = true
        p.findAnnotation<Field>()!!.key.ifEmpty { p.name } to toJs(p.getter.call(value))
      }
      is CodedException -> mapOf("code" to value.code, "message" to value.message)
      else -> value.toString()
    }
  }
}
