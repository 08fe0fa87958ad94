// Stand-in for the Nitro modules runtime (react-native-nitro-modules), which runs hybrid objects for JS through
// JSI and C++: the base class that every generated spec extends. The native part is never made here, so
// createCxxPart()/initHybrid() are never called.
package com.jalderix.nitro.core

import com.facebook.jni.HybridData

abstract class HybridObject {
  abstract class CxxPart(val javaPart: HybridObject) {
    protected abstract fun initHybrid(): HybridData
  }

  protected abstract fun createCxxPart(): CxxPart
}
