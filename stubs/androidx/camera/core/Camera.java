// Stand-in for a CameraX camera bound to a lifecycle: the back lens has a flash unit, and torch
// calls only record their state.
package androidx.camera.core;

public class Camera {
    private final CameraInfo info;
    private final CameraControl control = new CameraControl();

    public Camera(CameraSelector selector) {
        info = new CameraInfo(selector.lensFacing == CameraSelector.LENS_FACING_BACK);
    }

    public CameraInfo getCameraInfo() {
        return info;
    }

    public CameraControl getCameraControl() {
        return control;
    }
}
