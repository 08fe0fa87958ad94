/*
 * Background tracking lifecycle states, each with an explicit integer value.
 */
package com.jalderix.nitro.nitrogeolocation

enum class BackgroundLocationState(val value: Int) {
    IDLE(0),
    STARTING(1),
    RUNNING(2),
    STOPPING(3),
    STOPPED(4),
    ERROR(5);
    companion object
}
