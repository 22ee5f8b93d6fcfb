/*
 * Lets the user give a title to a recorded video and post it, using the file path passed in the
 * starting intent. The video is previewed through Glide, and that preview image is later saved as
 * a JPEG to serve as the banner. Posting checks connectivity and a non-blank title, then sends the
 * video, the banner and the title as one multipart upload. On success the user data is refreshed
 * and the home screen opens. On a timeout-like error the screen stays open, and the user data is
 * refreshed once, four minutes later.
 */
package com.bravevia.solution.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bravevia.solution.R;
import com.bravevia.solution.http.ApiManager;
import com.bravevia.solution.http.Request;
import com.bravevia.solution.http.Response;
import com.bravevia.solution.http.ResponseError;
import com.bravevia.solution.http.ResponseListener;
import com.bravevia.solution.http.RetrofitApi;
import com.bravevia.solution.http.RetrofitClient;
import com.bravevia.solution.model.Video;
import com.bravevia.solution.other.Extra;
import com.bravevia.solution.utils.BaseActivity;
import com.bravevia.solution.utils.Network;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;

public class VideoTitleSetActivity extends BaseActivity {

    ImageView imageView;
    EditText titleEditText;
    RetrofitApi api;
    /**
     * Set once in onCreate and used both for the preview and for the upload, so both always refer
     * to the same file.
     */
    String videoPath;
    TextView postButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_title_set);
        imageView = findViewById(R.id.image);
        titleEditText = findViewById(R.id.title);
        postButton = findViewById(R.id.post_button);
        // The starting intent must carry extras holding Extra.FILE_PATH; getExtras() on an intent
        // without extras returns null and the chain throws here.
        videoPath = getIntent().getExtras().getString(Extra.FILE_PATH);
        api = RetrofitClient.getInstance(this).getRetrofitApi();
        // Opens HomeActivity as a new screen instead of finishing this one.
        findViewById(R.id.back_button).setOnClickListener(view -> startActivity(new Intent(this
                , HomeActivity.class)));

        // Connectivity is checked before the title, and the title is trimmed, so a title of "   "
        // becomes "" and only shows the "empty!" toast.
        postButton.setOnClickListener(view -> {
            if (Network.isConnected(this)) {

                String tit = titleEditText.getText().toString().trim();
                if (!tit.isEmpty()) {
                    postVideo(tit, new File(videoPath));
                } else {
                    Toast.makeText(this, "empty!", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
            }
        });
        // Glide decodes a still frame from the video file into the image view; that drawable is
        // the one getBannerImage reads back later.
        Glide.with(this).load(new File(videoPath)).into(imageView);
    }

    // Saves the preview frame shown in the image view as a JPEG; returns null on failure.
    private File getBannerImage() {

        // The banner is whatever bitmap is currently on screen in the image view; none is there
        // until Glide has loaded the frame.
        if (!(imageView.getDrawable() instanceof BitmapDrawable)) return null;
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        // The banner goes to the public DCIM/Camera folder, next to the device's photos.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");

        Date date = new Date();

        // mkdir creates only the last folder level and its result is not checked; if it fails,
        // opening the stream below throws and the method returns null.
        if (!dir.exists()) {
            dir.mkdir();
        }
        // The file name is the current time in epoch milliseconds plus ".jpeg", so only saves in
        // different milliseconds get different names.
        File file = new File(dir.getAbsolutePath() + "/" + date.getTime() + ".jpeg");

        try {
            OutputStream os;
            os = new BufferedOutputStream(new FileOutputStream(file));
            // Quality 50 on the 0 to 100 JPEG scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);
            os.close();
            return file;
        } catch (Exception e) {
            return null;
        }


    }

    private void postVideo(String title, File videoFile) {

        // Every path out of postVideo must dismiss this dialog: the banner-failure return below
        // and both network callbacks do.
        showLoadingDialog(false, false);

        MultipartBody.Part videoPart = MultipartBody.Part.createFormData("video", videoFile.getName(),
                RequestBody.create(videoFile, MediaType.parse("video/*")));

        // The banner is saved only after the video part is built; if it fails, no request is sent
        // at all.
        File image = getBannerImage();
        if (image == null) {
            dismissLoadingDialog();
            Toast.makeText(this, "Error :can't save image", Toast.LENGTH_SHORT).show();
            return;
        }

        MultipartBody.Part imagePart = MultipartBody.Part.createFormData("image", image.getName(),
                RequestBody.create(image, MediaType.parse("image/*")));


        // The parts are named "video" and "image" and sent together with the title in a single
        // call.
        Call<Video> uploadCall = api.uploadVideo(videoPart, imagePart, title);

        // The call runs asynchronously; the listener's methods are the only place the result is
        // handled.
        new Request<Video>(new ResponseListener<Video>() {
            @Override
            public void onSuccess(Response<Video> response) {
                dismissLoadingDialog();
                Toast.makeText(VideoTitleSetActivity.this, "Post", Toast.LENGTH_SHORT).show();
                // The user data is refreshed before moving on, so the home screen can reflect the
                // new post.
                new ApiManager(VideoTitleSetActivity.this).getAndSetUser();
                startActivity(new Intent(VideoTitleSetActivity.this, HomeActivity.class));
            }

            @Override
            public void onFailed(ResponseError error) {

                dismissLoadingDialog();
                // A timeout may come before or after the server stored the video: the error is
                // shown, the screen stays for a retry, and the user is refreshed after a delay
                if (error.getMassage().toLowerCase().contains("time")) {
                    Toast.makeText(VideoTitleSetActivity.this, "Error :" + error.getMassage(), Toast.LENGTH_SHORT).show();
                    // The interval equals the total duration of 240000 ms, so onTick does nothing
                    // useful and onFinish runs once after four minutes.
                    new CountDownTimer(4 * 60 * 1000, 4 * 60 * 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            new ApiManager(VideoTitleSetActivity.this).getAndSetUser();
                        }
                    }.start();
                } else {
                    Toast.makeText(VideoTitleSetActivity.this, "Error :" + error.getMassage(), Toast.LENGTH_SHORT).show();
                }


            }
        }).enqueue(uploadCall);


    }
}
