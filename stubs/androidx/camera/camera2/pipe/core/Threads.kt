// Stand-in for CameraPipe's Threads (androidx.camera:camera-camera2-pipe), which no registry here serves: app.camera
// only keeps a reference to it.
package androidx.camera.camera2.pipe.core

class Threads
