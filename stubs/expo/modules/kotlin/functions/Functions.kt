// Stand-in for the Expo modules runtime (expo-modules-core): function components, their argument conversion and
// the `AsyncFunction(name) Coroutine { }` form.
package expo.modules.kotlin.functions

import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.exception.toCodedException
import expo.modules.kotlin.modules.ModuleDefinitionBuilder
import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record
import kotlinx.coroutines.launch
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KType
import kotlin.reflect.full.findAnnotation
import kotlin.reflect.full.isSubclassOf
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible
import kotlin.reflect.jvm.javaField
import kotlin.reflect.typeOf

class AsyncFunctionBuilder(val builder: ModuleDefinitionBuilder, val name: String)

@Suppress("FunctionName")
inline infix fun <reified P0> AsyncFunctionBuilder.Coroutine(noinline body: suspend (P0) -> Any?) =
  builder.coroutine(name, listOf(typeOf<P0>())) { body(it[0] as P0) }

@Suppress("FunctionName")
inline infix fun <reified P0, reified P1> AsyncFunctionBuilder.Coroutine(noinline body: suspend (P0, P1) -> Any?) =
  builder.coroutine(name, listOf(typeOf<P0>(), typeOf<P1>())) { body(it[0] as P0, it[1] as P1) }

class FunctionComponent(
  val name: String,
  val argTypes: List<KType>,
  val async: Boolean,
  private val body: ((Array<Any?>) -> Any?)? = null,
  private val suspendBody: (suspend (Array<Any?>) -> Any?)? = null
) {
  /**
   * Calls the function with arguments as they arrive from JS (JSON values), settling [promise] with its result.
   * Sync functions run on the caller's thread; async ones on the runtime's modules queue.
   */
  fun call(appContext: AppContext, jsArgs: List<Any?>, promise: Promise) {
    val takesPromise = argTypes.lastOrNull()?.classifier == Promise::class
    val valueTypes = if (takesPromise) argTypes.dropLast(1) else argTypes
    val args = try {
      convertArgs(jsArgs, valueTypes).let { if (takesPromise) arrayOf(*it, promise) else it }
    } catch (e: Throwable) {
      promise.reject(e.toCodedException())
      return
    }
    val run = suspend {
      try {
        val result = suspendBody?.invoke(args) ?: body!!.invoke(args)
        if (!takesPromise) promise.resolve(result)
      } catch (e: Throwable) {
        promise.reject(e.toCodedException())
      }
    }
    if (!async) {
      kotlinx.coroutines.runBlocking { run() }
    } else {
      appContext.modulesQueue.launch { run() }
    }
  }

  private fun convertArgs(jsArgs: List<Any?>, types: List<KType>): Array<Any?> {
    if (jsArgs.size > types.size) {
      throw CodedException("ERR_INVALID_ARGS_NUMBER", "$name takes ${types.size} arguments, got ${jsArgs.size}")
    }
    return Array(types.size) { i ->
      if (i >= jsArgs.size && !types[i].isMarkedNullable) {
        throw CodedException("ERR_INVALID_ARGS_NUMBER", "$name takes ${types.size} arguments, got ${jsArgs.size}")
      }
      convert(jsArgs.getOrNull(i), types[i], "argument $i of $name")
    }
  }
}

/** Converts a JSON value (null, Boolean, Number, String, List, Map) to the Kotlin type [type], as the runtime does. */
fun convert(value: Any?, type: KType, what: String = "value"): Any? {
  if (value == null) {
    if (type.isMarkedNullable) return null
    throw CodedException("ERR_NULL_ARGUMENT", "$what cannot be null")
  }
  val cls = type.classifier as? KClass<*> ?: return value
  fun fail(): Nothing =
    throw CodedException("ERR_ARGUMENT_CAST", "$what: cannot convert ${value::class.simpleName} to ${cls.simpleName}")
  return when {
    cls == Any::class -> value
    cls == String::class -> value as? String ?: fail()
    cls == Boolean::class -> value as? Boolean ?: fail()
    cls == Int::class -> (value as? Number ?: fail()).toInt()
    cls == Long::class -> (value as? Number ?: fail()).toLong()
    cls == Double::class -> (value as? Number ?: fail()).toDouble()
    cls == Float::class -> (value as? Number ?: fail()).toFloat()
    cls.isSubclassOf(Record::class) -> toRecord(value as? Map<*, *> ?: fail(), cls)
    cls.isSubclassOf(Map::class) -> (value as? Map<*, *> ?: fail()).entries.associate { (k, v) ->
      k.toString() to convert(v, type.arguments.getOrNull(1)?.type ?: typeOf<Any?>(), "$what[$k]")
    }
    cls.isSubclassOf(Collection::class) -> (value as? List<*> ?: fail()).mapIndexed { i, v ->
      convert(v, type.arguments.firstOrNull()?.type ?: typeOf<Any?>(), "$what[$i]")
    }
    cls.isInstance(value) -> value
    else -> fail()
  }
}

private fun toRecord(map: Map<*, *>, cls: KClass<*>): Any {
  val record = cls.constructors.first { c -> c.parameters.all { it.isOptional } }
    .also { it.isAccessible = true }.callBy(emptyMap())
  for (property in cls.memberProperties) {
    val field = property.findAnnotation<Field>() ?: property.javaField?.getAnnotation(Field::class.java) ?: continue
    val key = field.key.ifEmpty { property.name }
    if (!map.containsKey(key)) continue
    // A property declared with val is skipped here and keeps its default value, whereas
    // expo-modules-core also fills @Field val properties of a record. This stub also has no
    // @Required check, so an absent key just leaves the default, where expo-modules-core fails the
    // conversion.
    val mutable = property as? KMutableProperty1<Any, Any?> ?: continue
    mutable.isAccessible = true
    mutable.set(record, convert(map[key], property.returnType, "field $key"))
  }
  return record
}
