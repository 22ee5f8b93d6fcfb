// Stand-in for CameraX's camera info (flash unit only).
package androidx.camera.core;

public class CameraInfo {
    private final boolean flashUnit;

    CameraInfo(boolean flashUnit) {
        this.flashUnit = flashUnit;
    }

    public boolean hasFlashUnit() {
        return flashUnit;
    }
}
