/*
 * Runs the main screen: it adds a HomeFragment to the frame_layout_main container, then swaps
 * fragments into it as bottom navigation items are picked. onCreate also asks for any missing
 * permissions from Extra.REQUIRED_PERMISSIONS, registers a video picker, refreshes the user
 * through ApiManager when logged in, and sets up Firebase messaging. The Search, post-video,
 * Reward and Profile tabs open only for a logged-in user. Otherwise HomeFragment's static llBottom
 * view is made visible. Picker results, activity results and permission results are all forwarded
 * to the most recently created PostVideoFragment.
 */
package com.bravevia.solution.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.bravevia.solution.R;
import com.bravevia.solution.fragments.HomeFragment;
import com.bravevia.solution.fragments.PostVideoFragment;
import com.bravevia.solution.fragments.ProfileFragment;
import com.bravevia.solution.fragments.RewardFragment;
import com.bravevia.solution.fragments.SearchFragment;
import com.bravevia.solution.http.ApiManager;
import com.bravevia.solution.other.Extra;
import com.bravevia.solution.utils.BaseActivity;
import com.bravevia.solution.utils.RealPathUtil;
import com.bravevia.solution.utils.SessionManager;
import com.bravevia.solution.utils.UserData;

import java.io.File;

public class HomeActivity extends BaseActivity {

    private BottomNavigationView bottomNavigationView;
    /**
     * The instance created in onCreate; the nav listener always notifies this one, even after
     * commitHomeFragment has replaced it with a new HomeFragment.
     */
    HomeFragment homeFragment;
    UserData userData;
    /**
     * Assigned only when the video tab opens and never cleared, so forwarding below keeps reaching
     * the last PostVideoFragment after another tab replaces it.
     */
    PostVideoFragment postVideoFragment;
    /**
     * Registered in onCreate because result launchers must be registered before the activity is
     * started; chooseVideo fails until this has run.
     */
    ActivityResultLauncher<String> launcher;

    private int REQUEST_CODE_PERMISSIONS = 101;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        bottomNavigationView = findViewById(R.id.bottom_navigation_view_main);
        // A null tint list makes the navigation icons keep their own drawable colours instead of
        // the default selected/unselected tint.
        bottomNavigationView.setItemIconTintList(null);

        homeFragment = new HomeFragment();
        loadHomeFragment();

        bottomNavigationViewWorking();

        userData = new UserData(HomeActivity.this);

        // Requests the whole list whenever even one permission is missing; the answer arrives in
        // onRequestPermissionsResult with code 101.
        if (!allPermissionsGranted()) {
            ActivityCompat.requestPermissions(
                    HomeActivity.this,
                    Extra.REQUIRED_PERMISSIONS,
                    REQUEST_CODE_PERMISSIONS);
        }
        launcher = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
            if (uri != null) {
                if (postVideoFragment != null) {
                    // GetContent returns a content URI, so RealPathUtil turns it into a file
                    // system path before the File is handed to the fragment; a cancelled pick
                    // gives a null uri and is ignored.
                    postVideoFragment.onVideoChoose(new File(RealPathUtil.getPathFromUri(HomeActivity.this, uri)));
                }
            }
        });



        ApiManager apiManager = new ApiManager(this);
        // getAndSetUser runs only for a logged-in user.
        if (userData.isLogin())
            apiManager.getAndSetUser();


        // Subscribe once to the broadcast topic for push notifications
        SessionManager sessionManager = new SessionManager(this);
        // The flag is written only in the success listener, so a failed subscription is retried on
        // the next onCreate.
        if (!sessionManager.getBooleanValue("isSubscribed")) {
            FirebaseMessaging.getInstance().subscribeToTopic("all").addOnSuccessListener(result -> sessionManager.setBooleanValue("isSubscribed", true));
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        }
        // The push token is kept for ApiManager.onLoginSuccess, which sends it to the server.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> sessionManager.setString(Extra.FCM_TOKEN, token));
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Stops at the first permission not granted; an empty permission list counts as all granted.
     */
    private boolean allPermissionsGranted() {
        for (String permission : Extra.REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void loadHomeFragment() {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Uses add rather than replace, because the container starts empty here; later tab changes
        // use replace.
        fragmentTransaction.add(R.id.frame_layout_main, homeFragment);
        fragmentTransaction.commit();

    }

    /**
     * Opens the system content picker filtered to video MIME types; the chosen file reaches
     * postVideoFragment through the launcher callback in onCreate.
     */
    public void chooseVideo() {
        launcher.launch("video/*");
    }

    private void bottomNavigationViewWorking() {

        bottomNavigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                // Called before any branch, so HomeFragment is told about every selection,
                // including ones refused for a logged-out user.
                if (homeFragment != null) {
                    homeFragment.onMenuItemSelected();
                }

                if (item.getItemId() == R.id.homeFragment) {

                    commitHomeFragment();
                    return true;

                } else if (item.getItemId() == R.id.searchFragment) {
                    if (userData.isLogin()) {
                        SearchFragment searchFragment = new SearchFragment();
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.frame_layout_main, searchFragment);
                        transaction.commit();
                        return true;
                    } else
                        HomeFragment.llBottom.setVisibility(View.VISIBLE);
                } else if (item.getItemId() == R.id.videoFragment) {

                    if (userData.isLogin()) {
                        // A fresh fragment is built on each visit and given this activity, so it
                        // can call back into it.
                        postVideoFragment = new PostVideoFragment();
                        postVideoFragment.setHomeActivity(HomeActivity.this);
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.frame_layout_main, postVideoFragment);
                        transaction.commit();
                        return true;
                    } else
                        HomeFragment.llBottom.setVisibility(View.VISIBLE);


                } else if (item.getItemId() == R.id.notificationFragment) {
                    if (userData.isLogin()) {

                        RewardFragment rewardFragment = new RewardFragment();

                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.frame_layout_main, rewardFragment);
                        transaction.commit();
                        return true;
                    } else
                        HomeFragment.llBottom.setVisibility(View.VISIBLE);


                } else if (item.getItemId() == R.id.profileFragment) {
                    if (userData.isLogin()) {
                        ProfileFragment profileFragment = new ProfileFragment();
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.frame_layout_main, profileFragment);
                        transaction.commit();
                        return true;
                    } else
                        HomeFragment.llBottom.setVisibility(View.VISIBLE);

                }

                // Reached for a logged-out user on a protected tab (or an unknown id); returning
                // false leaves the navigation bar's selection unchanged.
                return false;
            }
        });


    }

    /**
     * Always builds a new HomeFragment instead of reusing the field, so the Home tab shows a new
     * fragment instance on every visit.
     */
    public void commitHomeFragment() {
        HomeFragment homeFragment = new HomeFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_layout_main, homeFragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // On any tab but Home, Back first returns to Home instead of leaving; only from Home does
        // the default back handling run.
        if (R.id.homeFragment != ((BottomNavigationView) findViewById(R.id.bottom_navigation_view_main)).getSelectedItemId()) {
            setHomeItem(HomeActivity.this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * setSelectedItemId fires the item-selected listener, so this goes through commitHomeFragment
     * rather than just moving the highlight.
     */
    public static void setHomeItem(Activity activity) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation_view_main)).setSelectedItemId(R.id.homeFragment);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (postVideoFragment != null)
            postVideoFragment.onActivityResultX(requestCode, resultCode, data);
    }

    /**
     * Forwards with RESULT_OK and no data whatever grantResults holds, leaving PostVideoFragment
     * to check permissions itself by request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (postVideoFragment != null)
            postVideoFragment.onActivityResultX(requestCode, RESULT_OK, null);
    }




}
