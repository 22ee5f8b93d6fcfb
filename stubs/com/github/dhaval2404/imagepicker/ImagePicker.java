// Stand-in for the ImagePicker library: start(requestCode) opens the system image picker
// (ACTION_GET_CONTENT, image/*) with startActivityForResult, so the chosen image's Uri comes back
// to the activity's onActivityResult as data.getData(). Cropping is not done; the crop settings
// are only recorded.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

public class ImagePicker {

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        private boolean crop;
        private float cropX;
        private float cropY;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder crop() {
            crop = true;
            return this;
        }

        public Builder crop(float x, float y) {
            crop = true;
            cropX = x;
            cropY = y;
            return this;
        }

        public void start(int requestCode) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
