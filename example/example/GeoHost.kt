// The Nitro runtime's and the device's part for the geolocation and uniwind hybrid objects: creates each object that
// a call names from the app's own list (NitroHybridObjects), converts the JSON arguments to the spec's parameter
// types (a string or null where a callback goes: the callback prints what it receives under that name), waits for
// a returned Promise, and feeds the position given with --location to Android's LocationManager as the GPS would.
// The device's other parts: its geocoder answers the addresses given with --address, its rotation vector sensor the
// heading given with --heading, Play services' activity recognition the activity given with --activity, and the night
// mode that the app sets is applied to the configuration, as Android does.
package example

import android.app.UiModeManager
import android.content.res.Configuration
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import com.facebook.react.bridge.ReactApplicationContext
import com.google.android.gms.location.ActivityRecognitionClient
import com.google.android.gms.location.DetectedActivity
import com.jalderix.nitro.NitroHybridObjects
import com.jalderix.nitro.core.HybridObject
import com.jalderix.nitro.core.HybridObjectRegistry
import com.jalderix.nitro.core.NitroModules
import com.jalderix.nitro.core.NullType
import com.jalderix.nitro.core.Promise
import com.jalderix.nitro.nitrogeolocation.NullableDouble
import expo.modules.kotlin.ModuleRegistry
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.json.JSONObject
import java.util.Locale
import kotlin.reflect.KClass
import kotlin.reflect.KFunction
import kotlin.reflect.KProperty1
import kotlin.reflect.KType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor

object GeoHost : HostExtension {
  private val objects = mutableMapOf<String, HybridObject>()
  private val received = mutableListOf<String>()
  private var position: Pair<Double, Double>? = null
  private val addresses = mutableListOf<Address>()
  private var heading: Double? = null
  private var nightMode = UiModeManager.MODE_NIGHT_AUTO
  private var started = false

  override fun option(args: List<String>, i: Int): Int {
    when (args[i]) {
      "--location" -> {
        val (latitude, longitude) = args[i + 1].split(",").map { it.trim().toDouble() }
        position = latitude to longitude
      }
      // An Address by its setters' names ("addressLine" is line 0), as a device's geocoding service gives it.
      "--address" -> addresses += Address(Locale.getDefault()).apply {
        val fields = JSONObject(args[i + 1])
        for (key in fields.keys()) {
          val value = fields.get(key).let { if (it is Number) it.toDouble() else it }
          if (key == "addressLine") setAddressLine(0, value as String)
          else javaClass.methods.first { it.name == "set" + key.replaceFirstChar(Char::uppercase) }.invoke(this, value)
        }
      }
      "--heading" -> heading = args[i + 1].toDouble()
      // What the device is doing, as Play services tells it: a DetectedActivity constant's name[,confidence (100)].
      "--activity" -> {
        val (type, confidence) = "${args[i + 1]},100".split(",")
        ActivityRecognitionClient.deviceActivity =
          DetectedActivity(DetectedActivity::class.java.getField(type.trim()).getInt(null), confidence.trim().toInt())
      }
      else -> return 0
    }
    return 2
  }

  override fun call(module: String, function: String, args: List<Any?>, idle: () -> Unit): ModuleRegistry.Result? {
    start()
    if (!HybridObjectRegistry.hasHybridObject(module)) return null
    val hybrid = objects.getOrPut(module) {
      HybridObjectRegistry.createHybridObject(module).also { created ->
        created.javaClass.declaredFields.filter { it.type == Geocoder::class.java }.forEach {
          shadowOf(it.apply { isAccessible = true }.get(created) as Geocoder).setFromLocation(addresses)
        }
      }
    }
    val member = hybrid::class.members.firstOrNull { it.name == function && (it is KFunction<*> || it is KProperty1<*, *>) }
      ?: return ModuleRegistry.Result(null, "ERR_FUNCTION_NOT_FOUND", "$module.$function is not a function")
    val parameters = member.parameters.drop(1)
    if (args.size > parameters.size) {
      return ModuleRegistry.Result(null, "ERR_INVALID_ARGS_NUMBER", "$module.$function takes ${parameters.size} arguments")
    }
    return try {
      val converted = parameters.mapIndexed { index, parameter ->
        convert(args.getOrNull(index), parameter.type, parameter.name ?: "callback$index")
      }
      var value = member.call(hybrid, *converted.toTypedArray())
      if (value is Promise<*>) value = value.await(30_000, idle)
      idle()
      feed()
      ModuleRegistry.Result(toJs(value))
    } catch (e: Throwable) {
      val cause = (e as? java.lang.reflect.InvocationTargetException)?.targetException ?: e
      ModuleRegistry.Result(null, cause.javaClass.simpleName, cause.message)
    }
  }

  /** Prints what the callbacks received meanwhile, after the call's own result. */
  override fun afterCall() {
    applyNightMode()
    feed()
    Thread.sleep(200)
    synchronized(received) {
      received.forEach { println(it) }
      received.clear()
    }
  }

  private fun start() {
    if (started) return
    started = true
    NitroModules.applicationContext = ReactApplicationContext(RuntimeEnvironment.getApplication())
    NitroHybridObjects.register()
    if (heading != null) shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR))
    feed()
  }

  private fun sensorManager() = RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java)!!

  /** The night mode that the app set for itself becomes its configuration's, and its components are told. */
  private fun applyNightMode() {
    val app = RuntimeEnvironment.getApplication()
    val mode = shadowOf(app.getSystemService(UiModeManager::class.java)).applicationNightMode
    if (mode == nightMode) return
    nightMode = mode
    RuntimeEnvironment.setQualifiers(if (mode == UiModeManager.MODE_NIGHT_YES) "+night" else "+notnight")
    app.onConfigurationChanged(Configuration(app.resources.configuration))
  }

  /**
   * The GPS (and the network's estimate) report the given position, and the rotation vector sensor the heading (the
   * device turned clockwise from north about its z axis), as a device's would every now and then.
   */
  private fun feed() {
    heading?.let { degrees ->
      val sensors = sensorManager()
      val sensor = sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)!!
      val half = Math.toRadians(-degrees) / 2
      val values = floatArrayOf(0f, 0f, Math.sin(half).toFloat(), Math.cos(half).toFloat())
      shadowOf(sensors).sendSensorEventToListeners(
        SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values)
          .setTimestamp(android.os.SystemClock.elapsedRealtimeNanos()).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build(),
        sensor,
      )
    }
    val (latitude, longitude) = position ?: return
    val locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)!!
    val manager = shadowOf(locationManager)
    for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
      if (!locationManager.isProviderEnabled(provider)) manager.setProviderEnabled(provider, true)
      manager.simulateLocation(Location(provider).apply {
        this.latitude = latitude
        this.longitude = longitude
        accuracy = 5f
        time = System.currentTimeMillis()
        elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
      })
    }
    shadowOf(android.os.Looper.getMainLooper()).idle()
  }

  private fun record(name: String, vararg values: Any?) {
    synchronized(received) { received += "callback $name ${values.joinToString(" ") { toJson(toJs(it)) }}" }
  }

  private fun convert(value: Any?, type: KType, name: String): Any? {
    val kClass = type.classifier as? KClass<*> ?: return value
    if (kClass.qualifiedName?.startsWith("kotlin.Function") == true) {
      if (value == null && type.isMarkedNullable) return null
      val label = value as? String ?: name
      val arity = type.arguments.size - 1
      val none: () -> Unit = { record(label) }
      val one: (Any?) -> Unit = { a -> record(label, a) }
      val three: (Any?, Any?, Any?) -> Unit = { a, b, c -> record(label, a, b, c) }
      return when (arity) {
        0 -> none
        1 -> one
        else -> three
      }
    }
    if (value == null) return null
    return when {
      kClass == Double::class -> (value as Number).toDouble()
      kClass == Boolean::class || kClass == String::class || kClass == Map::class -> value
      kClass.java.isEnum -> kClass.java.enumConstants.first { (it as Enum<*>).name == value }
      kClass == NullableDouble::class -> NullableDouble.create((value as Number).toDouble())
      kClass.java.isArray -> {
        val elementType = type.arguments[0].type!!
        val list = value as List<*>
        val array = java.lang.reflect.Array.newInstance((elementType.classifier as KClass<*>).javaObjectType, list.size)
        list.forEachIndexed { i, element -> java.lang.reflect.Array.set(array, i, convert(element, elementType, name)) }
        array
      }
      kClass.isData -> {
        val fields = value as Map<*, *>
        val constructor = kClass.primaryConstructor!!
        constructor.call(*constructor.parameters.map { convert(fields[it.name], it.type, it.name!!) }.toTypedArray())
      }
      else -> value
    }
  }

  /** What JS receives: structs become objects, enums their names, arrays lists. */
  fun toJs(value: Any?): Any? = when (value) {
    null, Unit, NullType -> null
    is Enum<*> -> value.name
    is NullableDouble -> value.getValueOrNull()
    is Array<*> -> value.map { toJs(it) }
    is Map<*, *> -> value.mapValues { toJs(it.value) }
    is Number, is Boolean, is String -> value
    else ->
      if (value::class.isData) {
        val properties = value::class.memberProperties.associateBy { it.name }
        value::class.primaryConstructor!!.parameters.associate { p ->
          p.name!! to toJs((properties.getValue(p.name!!) as KProperty1<Any, *>).get(value))
        }
      } else {
        value.toString()
      }
  }
}
