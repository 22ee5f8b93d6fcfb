/*
 * Collects the settings for an in-stream image ad or a video ad, uploads its media, and passes the
 * order on to AdsPaymentActivity. onCreate wires every view, and the listeners keep shared fields
 * in sync with the choices on screen: budget, duration, totalBudget, gender, goal, targetAudAge,
 * isAgeCheck and uri. The continue button starts a chain of calls: isValid, then uploadImage for
 * the picked media, then onMainImageUploaded, which saves the displayed picture with
 * getBannerImage and uploads it too, then submitAd and next. Media must be picked first, through
 * ImagePicker for images or the GetContent launcher for videos, because isValid rejects a null
 * uri.
 */
package com.bravevia.solution.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.bravevia.solution.R;
import com.bravevia.solution.http.Request;
import com.bravevia.solution.http.Response;
import com.bravevia.solution.http.ResponseError;
import com.bravevia.solution.http.ResponseListener;
import com.bravevia.solution.http.RetrofitApi;
import com.bravevia.solution.http.RetrofitClient;
import com.bravevia.solution.model.UploadedFile;
import com.bravevia.solution.utils.BaseActivity;
import com.bravevia.solution.utils.Network;
import com.bravevia.solution.utils.RealPathUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class NewAdOrderActivity extends BaseActivity {

    private EditText buttonLabelInput;
    private EditText adNameInput;
    private EditText headlineInput;
    private EditText descriptionInput;
    private EditText linkInput;
    private RelativeLayout uploadButton;
    private SeekBar budgetSeekBar,durationSeekBar;
    public TextView budgetView,durationView,totalCostView,buttonLabelLengthCount,totalCostView2;
    private ImageView bannerView;
    TextView ageAllView,age1View,age2View,age3View,age4View,age5View,age6View;
    /**
     * Read from the "ads_type" extra. Only "in_stream_ad" and "video_ad" are handled, and the
     * value is sent unchanged as "adType".
     */
    private String adsType;

    RetrofitApi api;
    ActivityResultLauncher<String> launcher;
    /**
     * Either "image" or "video". uploadImage uses it as the media type prefix and as the upload
     * type argument.
     */
    String type;
    /**
     * The picked media, set by either the ImagePicker result or the GetContent callback. The
     * continue button stays blocked while it is null.
     */
    Uri uri;

    /**
     * Daily budget in dollars and duration in days. The defaults equal the seek bar minimums of 10
     * and 1.
     */
    long budget = 10,duration = 1;
    /**
     * Holds either the single entry "all" or the lowercased, trimmed labels of the selected age
     * chips. It is sent as "targetedAge".
     */
    List<String> targetAudAge;
    String gender = "all";
    String goal = "web visitors";
    /**
     * Field initializers run in order, so this starts at 10 (budget 10 times the default duration
     * of 1). Only the two seek bar listeners update it afterwards.
     */
    long totalBudget = budget;

    /**
     * Index 0 is the "all" chip and indices 1 to 6 are age1View to age6View, in the same order as
     * the views array in setAgeClickL.
     */
    boolean[] isAgeCheck = new boolean[]{true, false, false, false, false, false, false};

    int lastClick = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_in_stream_ad);


        // The launching intent must carry an "ads_type" string, because the branch near the end of
        // onCreate depends on it.
        adsType = getIntent().getExtras().getString("ads_type");
        // Wrapped in an ArrayList because the list returned by Arrays.asList has a fixed size, and
        // the age listeners call clear, add and remove on it.
        targetAudAge = new ArrayList<>(Arrays.asList("all"));
        api = RetrofitClient.getInstance(NewAdOrderActivity.this).getRetrofitApi();


        buttonLabelInput = findViewById(R.id.button_label);
        adNameInput = findViewById(R.id.ad_name_input);
        headlineInput = findViewById(R.id.headline_input);
        descriptionInput = findViewById(R.id.description_input);
        buttonLabelLengthCount = findViewById(R.id.button_label_length_count);
        linkInput = findViewById(R.id.link_input);
        uploadButton = findViewById(R.id.upload_button);
        budgetSeekBar = findViewById(R.id.budget_seek_bar);
        durationSeekBar = findViewById(R.id.duration_seek_bar);
        budgetView = findViewById(R.id.budget_view);
        durationView = findViewById(R.id.duration_view);
        totalCostView = findViewById(R.id.total_cost_view);
        totalCostView2 = findViewById(R.id.total_cost_view_main);
        bannerView = findViewById(R.id.image_view);

        ageAllView = findViewById(R.id.age_all);
        age1View = findViewById(R.id.age_1);
        age2View = findViewById(R.id.age_2);
        age3View = findViewById(R.id.age_3);
        age4View = findViewById(R.id.age_4);
        age5View = findViewById(R.id.age_5);
        age6View = findViewById(R.id.age_6);

        ImageView more_web_c_icon = findViewById(R.id.more_web_c);
        ImageView more_app_down_c_icon = findViewById(R.id.iv_circle12);

        ImageView aud_auto_c_icon = findViewById(R.id.iv_circle);
        ImageView aud_cus_c_icon = findViewById(R.id.iv_circle1);

        TextView gender_all = findViewById(R.id.gender_all);
        TextView gender_male = findViewById(R.id.gender_male);
        TextView gender_female = findViewById(R.id.gender_female);


        findViewById(R.id.iv_back).setOnClickListener(view -> onBackPressed());
        findViewById(R.id.more_web_v_layout).setOnClickListener(view -> {
            more_web_c_icon.setAlpha(1f);
            more_app_down_c_icon.setAlpha(.2f);
            // The label and its counter are set together. "Learn more" has 10 characters, hence
            // "10/12"; "Install Now" below has 11.
            buttonLabelInput.setText("Learn more");
            buttonLabelLengthCount.setText("10/12");
            goal = "web visitors";
        });
        findViewById(R.id.more_app_d_layout).setOnClickListener(view -> {
            more_web_c_icon.setAlpha(.2f);
            more_app_down_c_icon.setAlpha(1f);
            buttonLabelInput.setText("Install Now");
            buttonLabelLengthCount.setText("11/12");
            goal = "app install";
        });

        // Hiding the custom panel does not reset gender or targetAudAge, so submitAd still sends
        // whatever was chosen there.
        findViewById(R.id.aud_auto_layout).setOnClickListener(view -> {
            aud_auto_c_icon.setAlpha(1f);
            aud_cus_c_icon.setAlpha(.2f);
            findViewById(R.id.custom_aud_targeting_layout).setVisibility(View.GONE);
        });
        findViewById(R.id.aud_cus_layout).setOnClickListener(view -> {
            aud_auto_c_icon.setAlpha(.2f);
            aud_cus_c_icon.setAlpha(1f);
            findViewById(R.id.custom_aud_targeting_layout).setVisibility(View.VISIBLE);
        });

        gender_all.setOnClickListener(view -> {
            gender_all.setBackgroundResource(R.drawable.bg_ads_s);
            gender_female.setBackgroundResource(R.drawable.bg_ads_us);
            gender_male.setBackgroundResource(R.drawable.bg_ads_us);

            gender = "all";
        });
        gender_female.setOnClickListener(view -> {
            gender_female.setBackgroundResource(R.drawable.bg_ads_s);
            gender_all.setBackgroundResource(R.drawable.bg_ads_us);
            gender_male.setBackgroundResource(R.drawable.bg_ads_us);

            gender = "female";
        });
        gender_male.setOnClickListener(view -> {
            gender_male.setBackgroundResource(R.drawable.bg_ads_s);
            gender_all.setBackgroundResource(R.drawable.bg_ads_us);
            gender_female.setBackgroundResource(R.drawable.bg_ads_us);

            gender = "male";
        });

        // Wires only the six specific age chips. The "all" chip gets its own listener just below.
        setAgeClickL();

        // Restores the initial age state. clearAgeBg leaves ageAllView untouched, so its selected
        // background is set here.
        ageAllView.setOnClickListener(view -> {
            clearAgeBg();
            targetAudAge.clear();
            targetAudAge.add("all");
            isAgeCheck = new boolean[]{true, false, false, false, false, false, false};
            ageAllView.setBackgroundResource(R.drawable.bg_ads_s);
            Log.d("ggggggg", targetAudAge.toString());
        });

        buttonLabelInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows the current length against 12. This listener shows the count but does not
                // enforce the limit.
                buttonLabelLengthCount.setText(charSequence.toString().length() + "/12");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        TextView descLengthCount = findViewById(R.id.desc_length_c);

        descriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                descLengthCount.setText(charSequence.toString().length() + "/100");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        TextView hLengthCount = findViewById(R.id.headline_length_count);

        headlineInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                hLengthCount.setText(charSequence.toString().length() + "/100");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });




        // SeekBar.setMin exists only from API 26 (O). Older versions instead place the thumb at
        // the same starting values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            budgetSeekBar.setMin(10);
            durationSeekBar.setMin(1);
        }else {
            budgetSeekBar.setProgress(10);
            durationSeekBar.setProgress(1);
        }
        // Budget ranges up to $10000 a day and duration up to 180 days.
        budgetSeekBar.setMax(10000);
        durationSeekBar.setMax(180);

        budgetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Total is the new daily budget times the stored duration. For example, moving to
                // 50 with duration 7 gives totalBudget 350, shown as "$350" in both total views.
                totalBudget = i * duration;
                budget = i;
                budgetView.setText("$" + i);
                totalCostView.setText("$" + totalBudget);
                totalCostView2.setText("$" + totalBudget);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // A default ad name built from the current epoch milliseconds. The user can edit it before
        // submitting.
        adNameInput.setText("AD_" + System.currentTimeMillis());


        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                // Mirrors the budget listener: the stored daily budget times the new day count. A
                // budget of 10 and 30 days gives $300.
                totalBudget = budget * i;
                duration = i;
                durationView.setText(i + " days");
                totalCostView.setText("$" + totalBudget);
                totalCostView2.setText("$" + totalBudget);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Registered in onCreate because the Activity Result API requires registration before the
        // activity is started. A null result, when nothing is picked, leaves uri as it was.
        launcher = registerForActivityResult(new ActivityResultContracts.GetContent(), new ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(Uri result) {
                if (result != null) {
                    uri = result;
                    Glide.with(NewAdOrderActivity.this).load(result).into(bannerView);
                }
            }
        });

        if (adsType.equals("in_stream_ad")) {
            ((TextView) findViewById(R.id.title)).setText("New In-stream Ad");
            ((TextView) findViewById(R.id.upload_text)).setText("Upload image");
            uploadButton.setOnClickListener(v -> ImagePicker.with(NewAdOrderActivity.this).crop(1, 1).start(120));
            type = "image";
        } else if (adsType.equals("video_ad")) {
            ((TextView) findViewById(R.id.title)).setText("New Video Ad");
            ((TextView) findViewById(R.id.upload_text)).setText("Upload video");
            uploadButton.setOnClickListener(v -> launcher.launch("video/*"));
            type = "video";
        } else {
            onBackPressed();
        }


        // Steps run in this order: connectivity check, field validation, loading dialog, then
        // upload of the picked media. Each later step runs from the previous upload's success
        // callback.
        findViewById(R.id.continue_button).setOnClickListener(view -> {
            if (!Network.isConnected(NewAdOrderActivity.this)) {
                Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
            } else {
                if (isValid()) {
                    showLoadingDialog(false, false);
                    // RealPathUtil turns the content Uri into a file path. The same upload method
                    // sends videos, with type selecting the media type.
                    uploadImage(new File(RealPathUtil.getPathFromUri(NewAdOrderActivity.this, uri)), type, this::onMainImageUploaded);
                }
            }
        });
    }

    /**
     * Receives the uploaded media URL. It then uploads whatever bitmap bannerView currently shows
     * as a separate "image" upload, and finally calls submitAd with both URLs. If the banner
     * cannot be saved, the dialog closes and the chain stops.
     */
    public void onMainImageUploaded(String mainUrl){
        dismissLoadingDialog();
        showLoadingDialog(false, false);
        File banner = getBannerImage();
        if (banner == null) {
            dismissLoadingDialog();
            Toast.makeText(this, "Error :can't save image", Toast.LENGTH_SHORT).show();
            return;
        }
        uploadImage(banner, "image", new OnUploadSuccessListener() {
            @Override
            public void onUpload(String bannerUrl) {
                submitAd(mainUrl,bannerUrl);
            }
        });
    }

    /**
     * Gathers every order field into one map for the payment screen. The numeric values are boxed
     * Longs, and targetAudAge is put in as the live list.
     */
    public void submitAd(String mainUrl,String bannerUrl){
        dismissLoadingDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("adName", adNameInput.getText().toString().trim());
        map.put("description", descriptionInput.getText().toString().trim());
        map.put("headline", headlineInput.getText().toString().trim());
        map.put("link", linkInput.getText().toString());
        map.put("buttonLabel", buttonLabelInput.getText().toString());
        map.put("targetedAge", targetAudAge);
        map.put("gender", gender);
        map.put("duration", duration);
        map.put("dallyBudget", budget);
        map.put("totalBudget", totalBudget);
        map.put("adType", adsType);
        map.put("bannerImage", bannerUrl);
        map.put("mainUrl", mainUrl);
        map.put("goal", goal);
        next(map);
    }


    private void setAgeClickL(){
        TextView[] views =  new TextView[]{ageAllView, age1View, age2View, age3View, age4View, age5View, age6View};
        // Starts at 1 to skip the "all" chip at index 0, and stops after index 6.
        for (int i = 1;i != 7; i++) {
            final int k = i;
            views[k].setOnClickListener(view -> {

                // The first specific age picked while "all" is active removes "all" from the list
                // and unselects its chip.
                if (isAgeCheck[0]) {
                    targetAudAge.remove("all");
                    ageAllView.setBackgroundResource(R.drawable.bg_ads_us);
                    isAgeCheck[0] = false;
                }

                // The background is chosen from the state before the toggle. A chip that was
                // checked turns unselected, and the reverse.
                views[k].setBackgroundResource(isAgeCheck[k] ? R.drawable.bg_ads_us : R.drawable.bg_ads_s);

                // The chip's own label, trimmed and lowercased, is the list entry. A second tap
                // removes the entry the first tap added.
                if (targetAudAge.contains(views[k].getText().toString().trim().toLowerCase())) {
                    targetAudAge.remove(views[k].getText().toString().trim().toLowerCase());
                } else {
                    targetAudAge.add(views[k].getText().toString().trim().toLowerCase());
                }

                isAgeCheck[k] = !isAgeCheck[k];
                lastClick = k;


                // Unchecking the last specific age leaves the list empty. callOnClick then runs
                // the "all" listener, which restores "all" and resets every flag.
                if (targetAudAge.isEmpty()) {
                    ageAllView.callOnClick();
                }

            });
        }
    }

    private boolean isValid(){
        if (headlineInput.getText().toString().isEmpty()) {
            Toast.makeText(NewAdOrderActivity.this, "Headline is empty", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (buttonLabelInput.getText().toString().isEmpty()) {
            Toast.makeText(NewAdOrderActivity.this, "Button label is empty", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (linkInput.getText().toString().isEmpty()) {
            Toast.makeText(NewAdOrderActivity.this, "Please enter URL of your product.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!linkInput.getText().toString().startsWith("https://")) {
            Toast.makeText(NewAdOrderActivity.this, "Invalid link", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The message depends on the ad type. Any type other than "in_stream_ad" gets the video
        // wording.
        if (uri == null) {
            String mas;
            if (adsType.equals("in_stream_ad")){
                mas = "Please upload a picture";
            }else {
                mas = "Please upload a video";
            }
            Toast.makeText(NewAdOrderActivity.this,mas, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    /**
     * Unselects only the six specific age chips. The caller handles ageAllView.
     */
    private void clearAgeBg() {
        age1View.setBackgroundResource(R.drawable.bg_ads_us);
        age2View.setBackgroundResource(R.drawable.bg_ads_us);
        age3View.setBackgroundResource(R.drawable.bg_ads_us);
        age4View.setBackgroundResource(R.drawable.bg_ads_us);
        age5View.setBackgroundResource(R.drawable.bg_ads_us);
        age6View.setBackgroundResource(R.drawable.bg_ads_us);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed followed by finish closes the screen. onCreate also calls this for
        // an unknown ads_type.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 120 matches ImagePicker.start(120). The picked image is both displayed and
        // stored as uri for the upload.
        if (resultCode == RESULT_OK && requestCode == 120 && data != null) {
            Glide.with(NewAdOrderActivity.this)
                    .load(data.getData())
                    .into(bannerView);
            uri = data.getData();
        }
    }

    /**
     * Called only from the success path of uploadImage, with the URL the server returned.
     */
    private interface OnUploadSuccessListener {
        void onUpload(String url);
    }

    private void uploadImage(File file, String type, OnUploadSuccessListener listener) {
        Request<UploadedFile> request;

        request = new Request<>(new ResponseListener<UploadedFile>() {
            @Override
            public void onSuccess(Response<UploadedFile> response) {
                // Hands on only the URL from the UploadedFile body. The next step decides what to
                // do with it.
                listener.onUpload(response.getBody().getUrl());
            }

            @Override
            public void onFailed(ResponseError error) {
                dismissLoadingDialog();
                Toast.makeText(NewAdOrderActivity.this, error.getMassage(), Toast.LENGTH_SHORT).show();
            }
        });

        request.enqueue(api.uploadFile(MultipartBody.Part.createFormData("file", file.getName(), RequestBody.create(file,
                MediaType.parse(type + "/*"))), type));
    }

    // Saves the shown banner as a JPEG in DCIM/Camera so it can be uploaded
    private File getBannerImage(){
        // This cast needs the drawable currently in bannerView to be a BitmapDrawable; there is none
        // until Glide has loaded the banner.
        if (!(bannerView.getDrawable() instanceof BitmapDrawable)) return null;
        Bitmap bitmap = ((BitmapDrawable) bannerView.getDrawable()).getBitmap();

        // Targets the public DCIM/Camera folder. mkdir creates only the last folder level, and its
        // result is not checked.
        File cameraDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        Date date = new Date();
        if (!cameraDir.exists()) {
            cameraDir.mkdir();
        }
        // Named after the current epoch milliseconds with a ".jpeg" extension.
        File imageFile = new File(cameraDir.getAbsolutePath() + "/" + String.valueOf(date.getTime()) + ".jpeg");

        try {
            OutputStream output = new BufferedOutputStream(new FileOutputStream(imageFile));
            // JPEG at quality 50 keeps the uploaded banner small.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, output);
            output.close();
            return imageFile;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The map is wrapped in MapX so it can travel as one Serializable extra under "map". Every
     * value put in it must be serializable as well.
     */
    private void next(Map<String,Object> map){
        Intent intent = new Intent(NewAdOrderActivity.this,AdsPaymentActivity.class);
        intent.putExtra("map",new MapX(map));
        startActivity(intent);
    }

    /**
     * A holder whose only field is the order map, letting the map pass through Intent.putExtra as
     * a single Serializable object.
     */
    public static class MapX implements Serializable{
        private Map<String,Object> map;

        public MapX(Map<String, Object> map) {
            this.map = map;
        }

        public Map<String, Object> getMap() {
            return map;
        }

        public void setMap(Map<String, Object> map) {
            this.map = map;
        }
    }
}
