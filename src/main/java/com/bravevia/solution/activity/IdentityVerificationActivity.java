/*
 * Collects a user's name, address, city, postal code, date of birth and front and back images of
 * an identity document, then submits them for verification. Each image comes from ImagePicker with
 * cropping, returned under request code 120 (front) or 121 (back). Pressing upload checks the
 * network and the form, then uploads front then back one after the other. The uploaded URLs are
 * gathered in urlList and sent with the form fields to verifyDocument. On success the stored
 * verified status becomes "pending" and HomeActivity is started.
 */
package com.bravevia.solution.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.bravevia.solution.utils.UserData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class IdentityVerificationActivity extends BaseActivity {
    private ImageView govDocumentInput, govDocumentBackInput,ivBack;
    private RetrofitApi api;
    /**
     * Front and back document images, set in onActivityResult; isValid refuses to upload while
     * either is null.
     */
    private Uri uri;
    public Uri uriBack;
    /**
     * Uploaded image URLs in upload order: index 0 is the front, index 1 the back.
     */
    public List<String > urlList;

    public UserData userData;

    private EditText nameInput, addressInput, cityInput, postalCodeInput;

    // Number of document images uploaded so far (front, then back)
    int uploadCount = 0;

    /**
     * Overwritten in onCreate by the stored birthday, and later by the picker in day/month/year
     * form with the month numbered from 1.
     */
    private String selectedDOB = "1/1/1975";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_verification);

        ivBack = findViewById(R.id.iv_back);
        govDocumentInput = findViewById(R.id.gov_docu_input);
        nameInput = findViewById(R.id.full_name_input);
        addressInput = findViewById(R.id.address);
        cityInput = findViewById(R.id.city_input);
        postalCodeInput = findViewById(R.id.postal_code);
        govDocumentInput = findViewById(R.id.gov_docu_input);
        govDocumentBackInput = findViewById(R.id.gov_docu_back_input);

        userData = new UserData(this);

        api = RetrofitClient.getInstance(IdentityVerificationActivity.this).getRetrofitApi();
        urlList = new ArrayList<>();

        selectedDOB = userData.getBirthday();

        nameInput.setText(userData.getName());
        TextView dobText = findViewById(R.id.dob_text);
        dobText.setText(selectedDOB);

        findViewById(R.id.upload_button).setOnClickListener((v) -> {
            if (!Network.isConnected(this))
                Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
            else {
                if (isValid()) {
                    // Reset before each attempt, so a retry after a failed upload starts again
                    // from the front image with an empty list.
                    uploadCount = 0;
                    urlList.clear();
                    uploadImage(uri);
                }
            }
        });

        findViewById(R.id.dob_button).setOnClickListener((v) -> startDOBPicker());

        // The request codes 120 and 121 are what onActivityResult uses to tell front from back.
        govDocumentInput.setOnClickListener(v-> ImagePicker.with(this).crop().start(120));
        govDocumentBackInput.setOnClickListener(v-> ImagePicker.with(this).crop().start(121));
        ivBack.setOnClickListener(v -> onBackPressed());
    }


    private void startDOBPicker() {
        String[] months = new String[]{
                "January", "February", "March", "April",
                "May", "June", "July", "August", "September",
                "October", "November", "December"
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                android.R.style.Theme_Holo_Light_Dialog_MinWidth, (view, year, month, dayOfMonth) -> {
            TextView dobText = findViewById(R.id.dob_text);

            // The label shows the month name while the value sent keeps a number: picking 5 March
            // 2000 (month index 2) shows "5/march/2000" and stores "5/3/2000".
            dobText.setText(dayOfMonth + "/" + months[month].toLowerCase() + "/" + year);
            selectedDOB = dayOfMonth + "/" + (month + 1) + "/" + year;
        }, 1999, 0, 1);
        // The window background is made transparent before show so only the Holo dialog content is
        // drawn.
        datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        datePickerDialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    public void uploadImage(Uri imageUri) {

        // Counts calls, not successes: the front call makes it 1, so its success uploads uriBack.
        // That call makes it 2, so its success submits the form.
        uploadCount += 1;
        showLoadingDialog(false, false);

        // Uses the URI's path as a file path, which only works for the file URIs the picker hands
        // back.
        final File file = new File(imageUri.getPath());
        final RequestBody requestFile = RequestBody.create(file, MediaType.parse("image/*"));
        // Sent as multipart field "file" with the file's own name; the "image" argument goes
        // alongside it to uploadFile.
        final MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        Request<UploadedFile> request = new Request<>(new ResponseListener<UploadedFile>() {
            @Override
            public void onSuccess(Response<UploadedFile> response) {
                dismissLoadingDialog();
                urlList.add(response.getBody().getUrl());

                if (uploadCount != 2)
                    uploadImage(uriBack);
                else {
                    uploadCount = 0;
                    onImageUploadSuccess(urlList);
                }
            }

            @Override
            public void onFailed(ResponseError error) {
                dismissLoadingDialog();
                // A failure ends the chain: no further upload or submit happens until the user
                // presses upload again.
                Toast.makeText(IdentityVerificationActivity.this, ""+error.getMassage(), Toast.LENGTH_SHORT).show();
            }
        });
        request.enqueue(api.uploadFile(body, "image"));
    }

    /**
     * Shows its own loading dialog because each upload dismissed the previous one in its success
     * callback.
     */
    public void onImageUploadSuccess(List<String > imageUrl) {
        showLoadingDialog(false, false);
        Request<Map<String, Object>> request = new Request<>(new ResponseListener<Map<String, Object>>() {
            @Override
            public void onSuccess(Response<Map<String, Object>> body) {
                dismissLoadingDialog();
                // Marked "pending" locally only after the server accepts the submission; on
                // failure the status is left as it was.
                userData.setVerifiedStatus("pending");
                Toast.makeText(IdentityVerificationActivity.this, "Uploaded", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(IdentityVerificationActivity.this, HomeActivity.class));
            }

            @Override
            public void onFailed(ResponseError error) {
                Toast.makeText(IdentityVerificationActivity.this, error.getMassage(), Toast.LENGTH_SHORT).show();
                dismissLoadingDialog();
            }
        });

        // The country is always the literal "India"; the other values are read from the fields at
        // submit time, not from when they were validated.
        request.enqueue(api.verifyDocument("India", nameInput.getText().toString(), selectedDOB, cityInput.getText().toString(),
                postalCodeInput.getText().toString(), imageUrl, addressInput.getText().toString()));
    }

    private boolean isValid() {
        if(nameInput.getText().toString().isEmpty()) {
            Toast.makeText(this, "Please enter your name", Toast.LENGTH_SHORT).show();
            return false;
        } else if(addressInput.getText().toString().isEmpty()) {
            Toast.makeText(this, "Please enter address", Toast.LENGTH_SHORT).show();
            return false;
        } else if(cityInput.getText().toString().isEmpty()) {
            Toast.makeText(this, "Please enter city", Toast.LENGTH_SHORT).show();
            return false;
        } else if(postalCodeInput.getText().toString().length() != 6) {
            Toast.makeText(this, "Please enter valid postal code", Toast.LENGTH_SHORT).show();
            return false;
        } else if(uri == null) {
            Toast.makeText(this, "Please select any gov document (front)", Toast.LENGTH_SHORT).show();
            return false;
        }else if(uriBack == null) {
            Toast.makeText(this, "Please select any gov document (back)", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other code, or not RESULT_OK, leave both images unchanged.
        if (resultCode == RESULT_OK && requestCode == 120) {
            if (data != null) {
                uri = data.getData();
                Glide.with(this).load(uri).into(govDocumentInput);
            }
        }else if (resultCode == RESULT_OK && requestCode == 121) {
            if (data != null) {
                uriBack = data.getData();
                Glide.with(this).load(uriBack).into(govDocumentBackInput);
            }
        }
    }
}
