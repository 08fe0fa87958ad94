// Stand-in for CameraPipe's graph session lock (androidx.camera:camera-camera2-pipe, which no registry here serves):
// PendingFlush only keeps it.
package app.session

class SessionLock
