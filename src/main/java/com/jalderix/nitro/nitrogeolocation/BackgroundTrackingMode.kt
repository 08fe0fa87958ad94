/*
 * Background tracking modes, each paired with a fixed integer value.
 */
package com.jalderix.nitro.nitrogeolocation

enum class BackgroundTrackingMode(val value: Int) {
    CONTINUOUS(0),
    SIGNIFICANTCHANGES(1),
    ACTIVITYAWARE(2);
    companion object
}
