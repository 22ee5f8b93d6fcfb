/*
 * Lets the user edit their name, gender, birthday and profile photo, prefilled from the locally
 * stored `UserData`, and saves the changes to the server. The gender dialog, date picker and image
 * picker each only record a value in a field; nothing is sent until the continue button is
 * pressed. On save, a newly picked photo is uploaded first and its URL is passed on to `update()`;
 * without a new photo, `update()` runs directly. `update()` sends all fields, then on success
 * copies the server's returned user into `UserData` and leaves the screen.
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
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.bravevia.solution.model.User;
import com.bravevia.solution.utils.BaseActivity;
import com.bravevia.solution.utils.RealPathUtil;
import com.bravevia.solution.utils.UserData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class EditProfileActivity extends BaseActivity {
    /**
     * Index of the checked gender option. It starts at 0 ("Male") and is kept across dialog
     * openings, so the last tapped option is preselected.
     */
    private int position = 0;
    public UserData userData;
    /**
     * These start as the stored values and are overwritten by the dialogs. Gender is kept
     * lowercase and the birthday as year/month/day.
     */
    private String selectedDOB, selectedGender;
    private ImageView userProfileImage;

    // image
    private Uri uri;
    /**
     * Uri of the image picked on this screen; while it is null, saving skips the upload.
     */
    private RelativeLayout rlContinue;
    private EditText nameInput;
    private String name;
    /**
     * Set only after a successful upload; while it is null, `update()` leaves profilePhoto out of
     * the request.
     */
    private String profileImageUrl;
    RetrofitApi api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        rlContinue = findViewById(R.id.rl_continue);
        nameInput = findViewById(R.id.name_input);
        userData = new UserData(this);
        selectedDOB = userData.getBirthday();
        selectedGender = userData.getGender();
        userProfileImage = findViewById(R.id.user_image);
        api = RetrofitClient.getInstance(this).getRetrofitApi();

        rlContinue.setOnClickListener(v -> {
            name = nameInput.getText().toString().trim();
            // The name must be longer than 5 characters after trimming and contain a space. For
            // example, "Ann Lee" (7) passes, "Annlee" (6, no space) fails, and "Al Bo" (5) fails.
            if (name.length() > 5 && name.contains(" ")) {
                // The loading dialog is shown before either path; `update()` dismisses it on both
                // success and failure.
                showLoadingDialog(false, false);
                if (uri != null) {
                    uploadImageAndUpdate(uri);
                } else {
                    update();
                }
            } else {
                Toast.makeText(this, "Please enter your full name", Toast.LENGTH_SHORT).show();
            }
        });
        userProfileImage.setOnClickListener(view -> pickImage());
        // Only a non-null stored photo URL is loaded into the image view.
        if (userData.getProfilePhoto() != null) {
            Glide.with(this).load(userData.getProfilePhoto()).into(userProfileImage);
        }

        nameInput.setText(userData.getName());
        ((TextView) findViewById(R.id.gender)).setText(selectedGender);
        ((TextView) findViewById(R.id.dob)).setText(selectedDOB);

        findViewById(R.id.r_gender).setOnClickListener(v -> {
            startGenderChooseDialog();
        });

        findViewById(R.id.r_dob).setOnClickListener(v -> {
            startDOBPicker();
        });

    }


    /**
     * Resolves the Uri to a file path through `RealPathUtil`. If no path can be resolved, or the
     * upload fails, the profile is still saved, just without the new photo.
     */
    private void uploadImageAndUpdate(Uri fileUri) {
        String fullPath = RealPathUtil.getPathFromUri(this, fileUri);
        if (fullPath != null) {
            File file = new File(fullPath);
            Request<UploadedFile> request = new Request<>(new ResponseListener<UploadedFile>() {
                @Override
                public void onSuccess(Response<UploadedFile> response) {
                    // The uploaded file's URL goes through `onImageUploadSuccess`, so the
                    // following `update()` includes profilePhoto.
                    EditProfileActivity.this.onImageUploadSuccess(response.getBody().getUrl());
                }

                @Override
                public void onFailed(ResponseError error) {
                    Log.d("ffffx", error.getMassage());
                    // Update the profile without the new image
                    update();
                }
            });

            // MultipartBody.Part is used to send also the actual file name
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), RequestBody.create(file, MediaType.parse("image/*")));
            // The file is sent as the multipart field "file" along with the "image" argument; the
            // result arrives asynchronously in the listener above.
            request.enqueue(api.uploadProfile(body, "image"));
        } else {
            update();
        }
    }

    /**
     * Stores the URL before saving because `update()` reads it from the field.
     */
    public void onImageUploadSuccess(String url) {
        profileImageUrl = url;
        update();
    }


    /**
     * Reads `name` as set by the continue handler and the gender and DOB fields as set by the
     * dialogs, so it must run after the click handler has assigned `name`.
     */
    public void update() {
        showLoadingDialog(false, false);

        Map<String, Object> data = new HashMap<>();
        data.put("name", name);
        data.put("birthday", selectedDOB);
        data.put("gender", selectedGender);
        if (profileImageUrl != null) {
            data.put("profilePhoto", profileImageUrl);
        }
        Request<User> request = new Request<>(new ResponseListener<User>() {
            @Override
            public void onSuccess(Response<User> response) {
                // On success the local cache takes the values the server returned rather than the
                // typed ones, and then the screen closes.
                EditProfileActivity.this.dismissLoadingDialog();
                User user = response.getBody();
                EditProfileActivity.this.userData.setName(user.getName());
                EditProfileActivity.this.userData.setGender(user.getGender());
                EditProfileActivity.this.userData.setBirthday(user.getBirthday());
                EditProfileActivity.this.userData.setProfilePhoto(user.getProfilePhoto());
                Toast.makeText(EditProfileActivity.this, "Update.", Toast.LENGTH_SHORT).show();
                onBackPressed();
            }

            @Override
            public void onFailed(ResponseError error) {
                // On failure the screen stays open with its values intact, so pressing continue
                // again retries.
                EditProfileActivity.this.dismissLoadingDialog();
                Toast.makeText(EditProfileActivity.this, error.getMassage(), Toast.LENGTH_SHORT).show();
            }
        });
        request.enqueue(api.updateUser(data));
    }

    private void startGenderChooseDialog() {
        final String[] list = new String[]{"Male", "Female", "Other"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select your gender");
        // Tapping an item only moves `position`; the choice is applied when Ok is pressed.
        builder.setSingleChoiceItems(list, position, (dialogInterface, i) -> position = i);
        builder.setNegativeButton("Cancel", (dialogInterface, i) -> {
        });
        builder.setPositiveButton("Ok", (dialogInterface, i) -> {
            ((TextView) findViewById(R.id.gender)).setText(list[position]);
            // The label is shown capitalised but stored lowercase, for example "Female" is stored
            // as "female".
            selectedGender = list[position].toLowerCase();
        });
        builder.setCancelable(true);

        builder.create().show();
    }

    private void startDOBPicker() {
        String[] months = {"January", "February", "March",
                "April", "May", "June", "July",
                "August", "September", "October", "November",
                "December"};
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                android.R.style.Theme_Holo_Light_Dialog_MinWidth, (datePicker, year, month, dayOfMonth) -> {
            ((TextView) findViewById(R.id.dob)).setText(dayOfMonth + "/" + months[month].toLowerCase() + "/" + year);
            // The picker's month is zero-based. Picking 5 March 2001 gives month 2, which is shown
            // as "5/march/2001" and stored as "2001/3/5". The picker opens on 1 January 1999.
            selectedDOB = year + "/" + (month + 1) + "/" + dayOfMonth;
        }, 1999, 0, 1);
        // Makes the themed dialog window's background transparent.
        datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        datePickerDialog.show();
    }

    private void pickImage() {
        ImagePicker.with(this)
                .crop(1f, 1f)    // Crop square image
                .start(1);
    }

    private void onImagePicked(Uri uri) {
        // The preview appears immediately, but the upload waits until save.
        userProfileImage.setImageURI(uri);
        this.uri = uri;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks, other request codes and missing result data.
        if (resultCode == Activity.RESULT_OK && requestCode == 1 && data != null) {
            onImagePicked(data.getData());
        }
    }
}
