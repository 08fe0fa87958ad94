// Stand-in for the Expo modules runtime (expo-modules-core): exceptions that reach JS with a code.
package expo.modules.kotlin.exception

open class CodedException(
  val code: String,
  message: String?,
  cause: Throwable? = null
) : Exception(message, cause) {
  constructor(message: String?, cause: Throwable? = null) : this("ERR_UNEXPECTED", message, cause)
}

/** What the runtime makes of any other throwable: code ERR_UNEXPECTED with the throwable's message. */
fun Throwable.toCodedException(): CodedException =
  this as? CodedException ?: CodedException("ERR_UNEXPECTED", message ?: toString(), this)
