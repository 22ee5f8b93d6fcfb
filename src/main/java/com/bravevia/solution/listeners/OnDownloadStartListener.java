package com.bravevia.solution.listeners;

import java.io.File;

public interface OnDownloadStartListener {
    
    /**
     * Receives the DownloadManager id of the enqueued download together with the destination file.
     */
    void onStart(long downloadId, File file);
}
