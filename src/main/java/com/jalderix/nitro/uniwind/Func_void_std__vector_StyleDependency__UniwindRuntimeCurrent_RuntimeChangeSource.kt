/*
 * Callback receiving the changed style dependencies, the current runtime state and the source of
 * the change.
 */
package com.jalderix.nitro.uniwind

fun interface Func_void_std__vector_StyleDependency__UniwindRuntimeCurrent_RuntimeChangeSource: (Array<StyleDependency>, UniwindRuntimeCurrent, RuntimeChangeSource) -> Unit {
  override operator fun invoke(dependencies: Array<StyleDependency>, runtime: UniwindRuntimeCurrent, source: RuntimeChangeSource): Unit
}
