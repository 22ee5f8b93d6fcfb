// Stand-in for CameraX's video capture use case: stopRecording writes a short MP4 file at the
// path given to startRecording and reports it to onVideoSaved on the given executor (onError if
// the file cannot be written).
package androidx.camera.core;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

public class VideoCapture extends UseCase {
    public static final int ERROR_FILE_IO = 1;

    // An MP4 "ftyp" box: enough for the file to be recognised as an (empty) MP4.
    private static final byte[] FTYP = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm',
            0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    private OutputFileOptions output;
    private Executor executor;
    private OnVideoSavedCallback callback;

    public void startRecording(OutputFileOptions output, Executor executor, OnVideoSavedCallback callback) {
        this.output = output;
        this.executor = executor;
        this.callback = callback;
    }

    public void stopRecording() {
        if (output == null) return;
        File file = output.file;
        OnVideoSavedCallback cb = callback;
        output = null;
        try {
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(FTYP);
            }
            executor.execute(() -> cb.onVideoSaved(new OutputFileResults(Uri.fromFile(file))));
        } catch (IOException e) {
            executor.execute(() -> cb.onError(ERROR_FILE_IO, e.getMessage(), e));
        }
    }

    public interface OnVideoSavedCallback {
        void onVideoSaved(OutputFileResults outputFileResults);

        void onError(int videoCaptureError, String message, Throwable cause);
    }

    public static class OutputFileOptions {
        final File file;

        OutputFileOptions(File file) {
            this.file = file;
        }

        public static class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static class OutputFileResults {
        private final Uri savedUri;

        OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }

        public Uri getSavedUri() {
            return savedUri;
        }
    }

    public static class Builder {
        public Builder setVideoFrameRate(int frameRate) {
            return this;
        }

        public VideoCapture build() {
            return new VideoCapture();
        }
    }
}
