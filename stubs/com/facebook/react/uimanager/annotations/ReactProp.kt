// Stand-in for React Native's @ReactProp (react-android): marks a view manager's setter of the JS prop [name].
package com.facebook.react.uimanager.annotations

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class ReactProp(val name: String)
