// Stand-in for the Nitro modules runtime: the registry of hybrid object constructors by name, which the app's
// autolinked list fills and from which JS creates objects (`NitroModules.createHybridObject(name)`).
package com.jalderix.nitro.core

object HybridObjectRegistry {
  private val constructors = linkedMapOf<String, () -> HybridObject>()

  @JvmStatic
  fun registerHybridObjectConstructor(name: String, constructor: () -> HybridObject) {
    constructors[name] = constructor
  }

  @JvmStatic
  fun hasHybridObject(name: String): Boolean = name in constructors

  @JvmStatic
  fun createHybridObject(name: String): HybridObject =
    constructors[name]?.invoke() ?: throw IllegalArgumentException("No hybrid object registered as '$name'")
}
