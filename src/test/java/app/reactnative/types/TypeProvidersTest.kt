/*
 * Invokes each type provider singleton and checks the classifier of the KType it returns. The
 * boxed and primitive providers both give Float or Int, since a Kotlin classifier does not tell
 * boxing apart.
 */
package app.reactnative.types

import com.facebook.react.bridge.ReadableArray
import org.junit.Assert.assertEquals
import org.junit.Test

class TypeProvidersTest {
  @Test
  fun eachProviderAnswersItsType() {
    val classifiers = listOf(
      FloatTypeProvider.INSTANCE, BoxedFloatTypeProvider.INSTANCE, IntegerTypeProvider.INSTANCE,
      BoxedIntegerTypeProvider.INSTANCE, StringTypeProvider.INSTANCE, ReadableArrayTypeProvider.INSTANCE,
    ).map { it.invoke().classifier }
    assertEquals(listOf(Float::class, Float::class, Int::class, Int::class, String::class, ReadableArray::class), classifiers)
  }
}
