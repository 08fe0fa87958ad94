/*
 * Loads the OpenCV native library at most once per process and reports whether it is available.
 * init tries OpenCVLoader.initDebug first, then System.loadLibrary, retrying after loading
 * c++_shared when the first load fails to link. A volatile initialized flag lets later calls
 * return at once, and lastError keeps the most recent failure message for callers to read.
 */
package com.brirerex.ocr.util

import android.content.Context
import android.util.Log
import org.opencv.android.OpenCVLoader

internal object OpenCVUtils {
    private const val TAG = "PaddleOCROpenCV"

    /**
     * Set only by a successful load and never reset.
     */
    @Volatile
    private var initialized = false

    @Volatile
    var lastError: String? = null
        private set

    private fun initWithOpenCVLoader(): Boolean {
        return try {
            if (OpenCVLoader.initDebug()) {
                initialized = true
                Log.i(TAG, "OpenCV initialized with OpenCVLoader")
                true
            } else {
                recordFailure("OpenCVLoader.initDebug returned false")
                false
            }
        } catch (error: Throwable) {
            recordFailure("OpenCVLoader.initDebug failed: ${error.message}", error)
            false
        }
    }

    /**
     * An UnsatisfiedLinkError triggers one retry with c++_shared loaded first. If the retry fails,
     * its message is recorded, or the first error's message when it has none.
     */
    private fun initWithSystemLoader(): Boolean {
        return try {
            System.loadLibrary("opencv_java4")
            initialized = true
            Log.i(TAG, "OpenCV initialized with System.loadLibrary")
            true
        } catch (error: UnsatisfiedLinkError) {
            Log.e(TAG, "System.loadLibrary(opencv_java4) failed", error)
            try {
                System.loadLibrary("c++_shared")
                System.loadLibrary("opencv_java4")
                initialized = true
                Log.i(TAG, "OpenCV initialized after loading c++_shared")
                true
            } catch (fallbackError: UnsatisfiedLinkError) {
                recordFailure(
                    "OpenCV native library load failed: ${fallbackError.message ?: error.message}",
                    fallbackError
                )
                false
            }
        } catch (error: Throwable) {
            recordFailure("OpenCV native library load failed: ${error.message}", error)
            false
        }
    }

    private fun recordFailure(message: String, error: Throwable? = null) {
        lastError = message
        if (error != null) {
            Log.e(TAG, message, error)
        } else {
            Log.e(TAG, message)
        }
    }

    /**
     * Synchronized so that simultaneous first calls run one load at a time. lastError is cleared
     * before each attempt, and the result is false when both loaders fail.
     */
    @Synchronized
    fun init(context: Context): Boolean {
        if (initialized) {
            return true
        }
        lastError = null

        if (initWithOpenCVLoader()) {
            return true
        }

        if (initWithSystemLoader()) {
            return true
        }

        return initialized
    }
}
