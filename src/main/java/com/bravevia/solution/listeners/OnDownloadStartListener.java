package com.bravevia.solution.listeners;

import java.io.File;

public interface OnDownloadStartListener {
    
    /**
     * Receives the total as a long together with the destination file.
     */
    void onStart(long total, File file);
}
