/*
 * Collects a new user's profile and registers the account. Each edit of the id field starts a
 * lookup, and only a reply for the current text may mark the id as free; Continue then checks that
 * flag, the terms box and a full name. If an image was picked, it is uploaded first and its URL
 * kept in profileImageUrl; whether the upload works or not, singUp sends a login body built from
 * the fields, then stores the user, opens HomeActivity and finishes. Gender and date of birth come
 * from dialogs that write selectedGender and selectedDOB, and the defaults stand when those
 * dialogs are never confirmed.
 */
package com.bravevia.solution.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.bravevia.solution.R;
import com.bravevia.solution.http.ApiManager;
import com.bravevia.solution.http.Request;
import com.bravevia.solution.http.Response;
import com.bravevia.solution.http.ResponseError;
import com.bravevia.solution.http.ResponseListener;
import com.bravevia.solution.http.RetrofitApi;
import com.bravevia.solution.http.RetrofitClient;
import com.bravevia.solution.model.UploadedFile;
import com.bravevia.solution.model.UserFind;
import com.bravevia.solution.model.UserResponse;
import com.bravevia.solution.other.Extra;
import com.bravevia.solution.utils.BaseActivity;
import com.bravevia.solution.utils.RealPathUtil;
import com.bravevia.solution.utils.UserData;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class SetProfileActivity extends BaseActivity implements TextWatcher {

    private String userId;

    private EditText nameInput;
    private EditText userIdInput;
    public ImageView userIdStatus;
    public ProgressBar userIdProgress;
    /**
     * Set true only by a lookup reply saying the typed id does not exist; any edit resets it to
     * false.
     */
    public boolean isValidPubId;
    private ImageView userProfileImage;
    private RelativeLayout rlContinue;
    private String name;
    private String referralCode;
    RetrofitApi api;
    private Uri uri;
    private String profileImageUrl;

    /**
     * Index into the gender list, kept across dialog openings so the list reopens on the last
     * tapped choice.
     */
    private int position = 0;
    /**
     * Sent as year/month/day with unpadded numbers; this default stands when the date picker is
     * never confirmed.
     */
    private String selectedDOB="1975/1/1";
    private String selectedGender="Male";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_profile);

        rlContinue = findViewById(R.id.rl_continue);
        nameInput = findViewById(R.id.name_input);
        userIdInput = findViewById(R.id.user_id_input);
        userIdStatus = findViewById(R.id.user_id_status);
        userIdProgress = findViewById(R.id.user_id_progress);
        // The caller must supply USER_ID in the extras; getExtras() returns null when the intent
        // has no extras, and this line then throws.
        userId = getIntent().getExtras().getString(Extra.USER_ID);

        isValidPubId = false;

        userProfileImage = findViewById(R.id.user_image);

        api = RetrofitClient.getInstance(this).getRetrofitApi();

        userIdInput.addTextChangedListener(this);
        CheckBox checkBox = findViewById(R.id.pp_cb);

        rlContinue.setOnClickListener(v -> {
            if (!isValidPubId) {
                Toast.makeText(this, "Invalid user id", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!checkBox.isChecked()) {
                Toast.makeText(this, "Please accept the terms & condition", Toast.LENGTH_SHORT).show();
                return;
            }

            String fullName = nameInput.getText().toString().trim();
            // The trimmed name must be longer than five characters and hold a space: "Ann Li" (6
            // chars) passes, while "Al Bo" (5) and "Annabelle" (no space) fail.
            if (fullName.length()<=5||!fullName.contains(" ")){
                Toast.makeText(this, "Please enter your full name", Toast.LENGTH_SHORT).show();
                return;
            }

            // Shown before any network call; both singUp callbacks dismiss it, and every upload
            // path ends in singUp.
            showLoadingDialog(false,false);

            name = fullName;

            String refC = ((EditText) findViewById(R.id.referral_code_input)).getText().toString().trim();
            // Codes of any other length are dropped, and referralCode keeps its prior value, which
            // is null on the first attempt.
            if (refC.length() == 6) {
                referralCode = refC;
            }
            if (uri != null) {
                uploadImage(uri);
            } else {
                singUp();
            }
        });
        userProfileImage.setOnClickListener(v -> pickImage());

        findViewById(R.id.r_gender).setOnClickListener(v -> startGenderChooseDialog());

        findViewById(R.id.r_dob).setOnClickListener(v -> startDOBPicker());

        findViewById(R.id.a_pp).setOnClickListener(v -> {
            openDefaultBrowser("https://www.privacypolicygenerator.info/live.php?token=YOUR_POLICY_TOKEN");
        });
    }

    private void openDefaultBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    private void uploadImage(Uri imageUri) {

        // A null path skips the upload and registers without a picture.
        String path = RealPathUtil.getPathFromUri(this, imageUri);

        if (path != null) {
            File file = new File(path);
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), RequestBody.create(file, MediaType.parse("image/*")));

            new Request<>(new ResponseListener<UploadedFile>() {
                @Override
                public void onSuccess(Response<UploadedFile> response) {
                    onImageUploadSuccess(response.getBody().getUrl());
                }

                @Override
                public void onFailed(ResponseError error) {
                    Log.d("ffffx", error.getMassage());
                    // The error is logged and sign-up continues anyway, leaving profileImageUrl
                    // null.
                    singUp();
                }
            }).enqueue(api.uploadProfile(body, "image"));
        } else {
            singUp();
        }

    }

    /**
     * Stores the returned URL before singUp runs so that the login body carries it.
     */
    public void onImageUploadSuccess(String url) {
        profileImageUrl = url;
        singUp();
    }

    /**
     * Registers with the fields gathered so far, where profileImageUrl and referralCode may be
     * null. On success the user is saved through UserData before HomeActivity starts, ApiManager
     * is told of the first login and the follows, and this screen finishes. On failure the dialog
     * closes and the server message is shown, so the user can tap Continue again.
     */
    public void singUp() {


        new Request<>(new ResponseListener<UserResponse>() {
            @Override
            public void onSuccess(Response<UserResponse> response) {
                dismissLoadingDialog();
                new UserData(SetProfileActivity.this).loginAsUser(response.getBody());
                startActivity(new Intent(SetProfileActivity.this, HomeActivity.class));
                new ApiManager(SetProfileActivity.this).onLoginSuccess().onFirstLogin();
                // New users automatically follow these default accounts
                new ApiManager(SetProfileActivity.this).onFollow(true, "6294830eab6ec7d986ec335e")
                        .onFollow(true, "6294686dab6ec7d986ec2f54");
                finish();
            }

            @Override
            public void onFailed(ResponseError error) {
                dismissLoadingDialog();
                Toast.makeText(SetProfileActivity.this, "" + error.getMassage(), Toast.LENGTH_SHORT).show();
            }
        }).enqueue(api.login(new com.bravevia.solution.http.RequestBody.LoginBody(userId, referralCode, name, selectedGender.toLowerCase(), profileImageUrl, selectedDOB,userIdInput.getText().toString().trim())));
    }

    private void startGenderChooseDialog() {
        String[] list = new String[]{"Male", "Female", "Other"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select your gender");
        // Tapping a row updates position at once; Ok reads position to fill the gender text and
        // selectedGender, and Cancel leaves both untouched.
        builder.setSingleChoiceItems(list, position, (dialog, pos) -> {
            position = pos;
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {
        });
        builder.setPositiveButton("Ok", (dialog, which) -> {
            ((TextView)findViewById(R.id.gender)).setText(list[position]);
            // Stored lower-cased, e.g. "Female" becomes "female"; singUp lower-cases it again
            // before sending.
            selectedGender=list[position].toLowerCase();
        });
        builder.setCancelable(true);
        builder.create().show();
    }

    private void startDOBPicker() {
        String[] months = new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September",
                "October", "November", "December"};
        // The dialog opens on 1 January 1999 (month 0). DatePicker months are zero-based, so
        // picking 5 March 2000 gives month 2: the label reads "5/march/2000" and selectedDOB is
        // "2000/3/5".
        DatePickerDialog dialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                (DatePicker datePicker, int year, int month, int dayOfMonth) -> {
                    ((TextView)findViewById(R.id.dob)).setText(dayOfMonth + "/" + months[month].toLowerCase() + "/" + year);
                    selectedDOB=year+"/"+(month+1)+"/"+dayOfMonth;
                }
                , 1999, 0, 1);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }


    private void pickImage() {
        // Request code 1 is handled in onActivityResult
        ImagePicker.with(this).crop(1f, 1f).start(1);
    }

    private void onImagePicked(Uri uri) {
        userProfileImage.setImageURI(uri);
        // Kept so that Continue knows to upload first; the preview updates at once.
        this.uri = uri;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1 counts; a cancelled pick keeps the previous
        // image and uri.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (data != null)
                onImagePicked(data.getData());
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String qr = s.toString().trim();

        // Any change makes the id unchecked until the lookup of the new text answers. An emptied
        // field hides the spinner without a lookup.
        isValidPubId = false;
        if (!qr.isEmpty()) {
            userIdProgress.setVisibility(View.VISIBLE);
            searchUserId(qr);
        } else {
            userIdProgress.setVisibility(View.INVISIBLE);
        }
        userIdStatus.setVisibility(View.INVISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    /**
     * A reply counts only while its query is still the typed id, whatever order replies arrive in.
     */
    private void searchUserId(String query) {

        new Request<>(new ResponseListener<UserFind>() {
            @Override
            public void onSuccess(Response<UserFind> res) {
                // Both sides are trimmed the same way, so "abc " and "abc" count as the same id.
                if (!query.equals(userIdInput.getText().toString().trim())) return;
                boolean isExist = res.getBody().isExist();
                userIdProgress.setVisibility(View.INVISIBLE);
                userIdStatus.setVisibility(View.VISIBLE);
                // A true isExist means the id is taken, which shows the red close icon and leaves
                // the flag false; otherwise the check icon shows and the flag becomes true.
                userIdStatus.setImageResource(isExist ? R.drawable.ic_round_close_red : R.drawable.ic_baseline_check_24);
                isValidPubId = !isExist;
            }

            @Override
            public void onFailed(ResponseError error) {
                // A failed lookup only shows a toast: the spinner stays as the last edit left it
                // and isValidPubId stays false.
                Toast.makeText(SetProfileActivity.this, error.getMassage(), Toast.LENGTH_SHORT).show();
            }
        }).enqueue(api.findUserId(query));
    }


}
