/*
 * Returns the reflected, non-nullable Kotlin type of Double when invoked.
 */
package expo.modules.video

import kotlin.reflect.KType
import kotlin.reflect.typeOf

internal object DoubleClassProvider : () -> KType {
    override operator fun invoke() = typeOf<Double>()
}
