/*
 * The HTTP methods for background sync, each with its integer code.
 */
package com.jalderix.nitro.nitrogeolocation

enum class BackgroundHttpMethod(val value: Int) {
  POST(0),
  PUT(1);
}
