// Stand-in for CameraX's camera control: enableTorch only records the torch state.
package androidx.camera.core;

public class CameraControl {
    private boolean torchOn;

    public void enableTorch(boolean torch) {
        torchOn = torch;
    }
}
