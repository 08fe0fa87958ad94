// Stand-in for React Native's bridge ReadableArray (com.facebook.react:react-android, which no registry here
// serves): app.reactnative.types only names the type.
package com.facebook.react.bridge

interface ReadableArray
