/*
 * Background permission outcomes, each paired with a fixed integer value.
 */
package com.jalderix.nitro.nitrogeolocation

enum class BackgroundPermissionStatus(val value: Int) {
    GRANTED(0),
    DENIED(1),
    RESTRICTED(2),
    UNDETERMINED(3);
    companion object
}
