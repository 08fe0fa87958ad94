// Stand-in for the Expo modules runtime (expo-modules-core): a JS object converted to a Kotlin class field by field.
package expo.modules.kotlin.records

interface Record

@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.RUNTIME)
annotation class Field(val key: String = "")
