package com.bravevia.solution.other;

import android.Manifest;
import android.os.Environment;

import com.bravevia.solution.adapter.VideoViewAdapter;

import java.io.File;

/**
 * Intent extra names, default-store keys and small shared helpers.
 */
public class Extra {

    // Intent extras
    public static final String USER_ID = "extra_user_id";
    public static final String POSITION = "extra_position";
    public static final String USER = "extra_user";
    public static final String FILE_PATH = "extra_file_path";

    // Keys in SessionManager's default store
    public static final String GUEST_ID = "guest_id";
    public static final String FCM_TOKEN = "fcm_token";

    public static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * The same short form as the feed's like counts.
     */
    public static String getLikesAsString(long likes) {
        return VideoViewAdapter.getLikesAsString(likes);
    }

    /**
     * The watermark image shared videos get, kept at a fixed place on external storage.
     */
    public static File getWatermarkFile() {
        return new File(Environment.getExternalStorageDirectory(), "watermark.png");
    }
}
