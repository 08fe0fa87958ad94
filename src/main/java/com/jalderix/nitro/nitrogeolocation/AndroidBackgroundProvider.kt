package com.jalderix.nitro.nitrogeolocation

/**
 * Location provider used for Android background location tracking.
 */
enum class AndroidBackgroundProvider(val value: Int) {
  /**
   * Each value equals the entry's ordinal, so keep the numbers fixed when adding or reordering
   * entries.
   */
  AUTO(0),
  PLAYSERVICES(1),
  ANDROID_PLATFORM(2);

  companion object
}
