// Stand-in for CameraX's use case base type (Preview, VideoCapture) bound to a camera.
package androidx.camera.core;

public abstract class UseCase {
}
