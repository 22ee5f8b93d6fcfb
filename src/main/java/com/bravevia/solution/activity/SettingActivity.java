/*
 * Builds the settings screen: onCreate binds each row to another activity or a browser link, and
 * the logout card calls the logout endpoint before wiping stored preferences, user data and
 * session and restarting at HomeActivity. An image result delivered to onActivityResult goes to
 * uploadImage, and the URL returned from that upload is passed to updateProfilePhoto, which saves
 * it on the user record, caches it in UserData and shows it with Glide. onStart re-reads UserData
 * each time the screen becomes visible, so the verification label and photo reflect changes made
 * in other screens. The api and userData fields are set in onCreate, and every listener and
 * onStart depend on them.
 */
package com.bravevia.solution.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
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
import com.bravevia.solution.utils.SessionManager;
import com.bravevia.solution.utils.UserData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class SettingActivity extends BaseActivity {
    private ImageView ivBack;
    private RelativeLayout rlProfilePhoto;
    private RelativeLayout rlIdentityVerification;
    private RelativeLayout rlPrivacy;
    private RelativeLayout rlAbout;
    private CardView cvLogout;
    private RetrofitApi api;
    public UserData userData;
    /**
     * Written both by onStart and by a successful updateProfilePhoto, so the newest photo shown
     * comes from whichever ran last.
     */
    public ImageView profilePhoto;
    private RelativeLayout rlPrivacyPolicy;
    private RelativeLayout rlTermsService;

    public SettingActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ivBack = findViewById(R.id.iv_back);
        rlProfilePhoto = findViewById(R.id.rl_profile_photo);
        rlIdentityVerification = findViewById(R.id.rl_identity_verification);
        rlPrivacy = findViewById(R.id.rl_privacy);
        rlPrivacyPolicy = findViewById(R.id.rl_privacy_policy);
        rlTermsService = findViewById(R.id.rl_terms_service);
        rlAbout = findViewById(R.id.rl_about);
        cvLogout = findViewById(R.id.cv_logout);
        profilePhoto = findViewById(R.id.profile_photo);
        // Built once and reused by every tap on the link view; unlike openDefaultBrowser, this
        // path has no catch if no app can handle it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/"));
        findViewById(R.id.link).setOnClickListener(view -> {
            startActivity(intent);
        });
        // These must be assigned before any listener fires or onStart runs, since all of them read
        // api or userData.
        api = RetrofitClient.getInstance(this).getRetrofitApi();
        userData = new UserData(this);
        cvLogout.setOnClickListener(view -> {
            // The dialog is not dismissed on success because the activity finishes; only the
            // failure path dismisses it.
            showLoadingDialog(false, false);
            new Request<>(new ResponseListener<Map<String, Object>>() {
                @Override
                public void onSuccess(Response<Map<String, Object>> response) {
                    Toast.makeText(SettingActivity.this, "logout", Toast.LENGTH_SHORT).show();
                    // Preferences, user data and session are all cleared before HomeActivity
                    // starts, so it opens in a signed-out state; finishAffinity then closes the
                    // activities below this one in the task, so Back cannot return to signed-in
                    // screens.
                    PreferenceManager.getDefaultSharedPreferences(SettingActivity.this).edit().clear().apply();
                    userData.logout();
                    new SessionManager(SettingActivity.this).clear();
                    startActivity(new Intent(SettingActivity.this, HomeActivity.class));
                    finishAffinity();
                    finish();
                }

                @Override
                public void onFailed(ResponseError error) {
                    // A failed logout clears nothing, so the user stays signed in locally.
                    Log.d("eeee", error.getMassage());
                    dismissLoadingDialog();
                    Toast.makeText(SettingActivity.this, "failed to logout.", Toast.LENGTH_SHORT).show();
                }
            }).enqueue(api.logout());
        });

        rlProfilePhoto.setOnClickListener(view -> {
            startActivity(new Intent(this, EditProfileActivity.class));
        });
        rlIdentityVerification.setOnClickListener(view -> {
            // Opens only when the status is neither "pending" nor "verified"; for example
            // "rejected" or any other value opens the screen, while a pending request cannot be
            // resubmitted from here.
            if (!userData.getVerifiedStatus().equals("pending") && !userData.getVerifiedStatus().equals("verified")) {
                startActivity(new Intent(this, IdentityVerificationActivity.class));
            }
        });
        rlPrivacy.setOnClickListener(view -> {
            startActivity(new Intent(this, PrivacyActivity.class));
        });
        rlAbout.setOnClickListener(view -> {
            startActivity(new Intent(this, AboutActivity.class));
        });
        ivBack.setOnClickListener(view -> {
            this.onBackPressed();
        });


        rlPrivacyPolicy.setOnClickListener(view -> {
            startActivity(new Intent(this, PrivacyPolicyActivity.class));
        });
        rlTermsService.setOnClickListener(view -> {
            startActivity(new Intent(this, PrivacyPolicyActivity.class));
        });
        findViewById(R.id.rl_how_to_earn_money).setOnClickListener(view -> {
            openDefaultBrowser("https://youtube.com/@examplechannel");
        });
    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW; if startActivity throws, for instance
     * because no app resolves the intent, a toast is shown instead of crashing.
     */
    private void openDefaultBrowser(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Toast.makeText(this, "Can't open", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, any other request code or a null intent is ignored.
        if (resultCode == RESULT_OK && requestCode == 120 && data != null) {
            uploadImage(data.getData());
        }
    }

    private void uploadImage(Uri fileUri) {
        showLoadingDialog(false, false);
        File file = new File(fileUri.getPath());
        new Request<>(new ResponseListener<UploadedFile>() {
            @Override
            public void onSuccess(Response<UploadedFile> response) {
                updateProfilePhoto(response.getBody().getUrl());
            }

            @Override
            public void onFailed(ResponseError error) {
                dismissLoadingDialog();
                Toast.makeText(SettingActivity.this, error.getMassage(), Toast.LENGTH_SHORT).show();
            }
        }).enqueue(api.uploadFile(MultipartBody.Part.createFormData("file", file.getName(), RequestBody.create(file, MediaType.parse("image/*"))), "image"));
    }

    /**
     * Sends a partial user update holding only profilePhoto; on success it caches and displays the
     * photo value returned by the server rather than the url passed in.
     */
    public void updateProfilePhoto(String url) {
        showLoadingDialog(false, false);
        Map<String, Object> map = new HashMap<>();
        map.put("profilePhoto", url);
        new Request<>(new ResponseListener<User>() {
            @Override
            public void onSuccess(Response<User> response) {
                dismissLoadingDialog();
                userData.setProfilePhoto(response.getBody().getProfilePhoto());
                Glide.with(SettingActivity.this).load(response.getBody().getProfilePhoto()).into(profilePhoto);
                Toast.makeText(SettingActivity.this, "update.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(ResponseError error) {
                dismissLoadingDialog();
                Toast.makeText(SettingActivity.this, error.getMassage(), Toast.LENGTH_SHORT).show();
            }
        }).enqueue(api.updateUser(map));
    }

    @Override
    public void onBackPressed() {
        // finish follows super so the activity is closed even if the inherited handling does not
        // finish it.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((TextView) findViewById(R.id.vf_p)).setText("Identity Verification (" + userData.getVerifiedStatus() + ")");
        // With no cached photo the Glide load is skipped and the view keeps its existing image.
        if (userData.getProfilePhoto() != null) {
            Glide.with(this).load(userData.getProfilePhoto()).into(profilePhoto);
        }
    }
}
