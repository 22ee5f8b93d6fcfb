// Stand-in for the ImagePicker library: start(requestCode) opens its picker screen
// (ImagePickerActivity) with startActivityForResult; the picked image comes back to the
// activity's onActivityResult as data.getData(), a file:// Uri of a copy in the app's cache.
// Cropping is not done.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

public class ImagePicker {

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder crop() {
            return this;
        }

        public Builder crop(float x, float y) {
            return this;
        }

        public void start(int requestCode) {
            activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class), requestCode);
        }
    }
}
