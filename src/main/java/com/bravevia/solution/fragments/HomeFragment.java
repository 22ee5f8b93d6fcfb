/*
 * Hosts a vertical video feed in a ViewPager2 with a "for-me" and a "following" tab, plus a bottom
 * prompt offering phone or email login. Every load goes through fetchVideos, which checks
 * connectivity and then either builds a fresh VideoViewAdapter through displayVideos or first
 * registers a guest and stores its id. Email login runs through EmailVerification, whose callbacks
 * land in onEmailChoose or onFailed; onEmailChoose then sends the login request. Player start,
 * stop and teardown follow the fragment lifecycle through the current adapter. lastSelected holds
 * the last feed type shown, so retry and pull-to-refresh reload the same one.
 */
package com.bravevia.solution.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.bravevia.solution.R;
import com.bravevia.solution.activity.LoginPhoneActivity;
import com.bravevia.solution.activity.SetProfileActivity;
import com.bravevia.solution.adapter.VideoViewAdapter;
import com.bravevia.solution.ads.RandomAds;
import com.bravevia.solution.firebase.EmailVerification;
import com.bravevia.solution.http.ApiManager;
import com.bravevia.solution.http.Request;
import com.bravevia.solution.http.RequestBody;
import com.bravevia.solution.http.Response;
import com.bravevia.solution.http.ResponseError;
import com.bravevia.solution.http.ResponseListener;
import com.bravevia.solution.http.RetrofitApi;
import com.bravevia.solution.http.RetrofitClient;
import com.bravevia.solution.listeners.OnEmailVerificationListener;
import com.bravevia.solution.model.UserResponse;
import com.bravevia.solution.other.Extra;
import com.bravevia.solution.utils.BaseFragment;
import com.bravevia.solution.utils.Network;
import com.bravevia.solution.utils.SessionManager;
import com.bravevia.solution.utils.UserData;

import java.util.Map;

public class HomeFragment extends BaseFragment implements OnEmailVerificationListener {
    /**
     * Static, so it refers to the login prompt of the most recently created view; each
     * onCreateView reassigns it.
     */
    public static LinearLayout llBottom = null;
    private ImageView ivCross;
    public SessionManager sessionManager;
    RelativeLayout defaultVideoTemplate;
    SwipeRefreshLayout refreshLayout;
    ViewPager2 viewPager;
    public Context context;
    ProgressBar progressBar;
    TextView resultMessageView;
    LinearLayout noInternetLayout;
    RetrofitApi api;
    TextView retryButton;
    private VideoViewAdapter adapter;
    TextView forYouButton, followingButton;
    /**
     * Set only in displayVideos, so it changes only when a feed is actually shown.
     */
    String lastSelected = "for-me";
    private TextView tvLoginPhone, tvLoginEmail;
    private EmailVerification emailVerification;
    private FragmentActivity fragmentActivity;

    public HomeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        context = getContext();
        fragmentActivity = getActivity();
        sessionManager = new SessionManager(context);
        final UserData userData = new UserData(context);
        // With no context no EmailVerification is built, and emailVerificationRequest then does
        // nothing.
        if (context != null) {
            emailVerification = new EmailVerification(context, this);
        } else {
            emailVerification = null;
        }
        api = RetrofitClient.getInstance(context).getRetrofitApi();
        ivCross = view.findViewById(R.id.iv_cross);
        llBottom = view.findViewById(R.id.ll_bottom);
        tvLoginPhone = view.findViewById(R.id.tv_login_phone);
        tvLoginEmail = view.findViewById(R.id.tv_login_email);
        defaultVideoTemplate = view.findViewById(R.id.default_video_template);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        viewPager = view.findViewById(R.id.view_pager_2);
        progressBar = view.findViewById(R.id.progress_bar);
        resultMessageView = view.findViewById(R.id.resultMessageView);
        defaultVideoTemplate = view.findViewById(R.id.default_video_template);
        noInternetLayout = view.findViewById(R.id.no_internet_layout);
        retryButton = view.findViewById(R.id.internet_retry);
        forYouButton = view.findViewById(R.id.for_me_button);
        followingButton = view.findViewById(R.id.following_button);

        // The second argument of fetchVideos is only written to the debug log and does not affect
        // the load.
        retryButton.setOnClickListener(v -> {
            fetchVideos(lastSelected, 110);
        });

        ivCross.setOnClickListener(v -> {
            llBottom.setVisibility(View.GONE);
        });


        tvLoginPhone.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), LoginPhoneActivity.class));
            llBottom.setVisibility(View.GONE);
        });

        tvLoginEmail.setOnClickListener(v -> {
            emailVerificationRequest();
            llBottom.setVisibility(View.GONE);
        });

        // This tab needs no login: it dims the other tab and loads "for-me".
        forYouButton.setOnClickListener(view1 -> {
            forYouButton.setAlpha(1f);
            followingButton.setAlpha(0.5f);
            fetchVideos("for-me", 127);
        });
        // "following" needs a logged-in user. Otherwise the login prompt is shown and nothing is
        // fetched, and the tab highlight stays as it was.
        followingButton.setOnClickListener(view1 -> {
            if (userData.isLogin()) {
                forYouButton.setAlpha(0.5f);
                followingButton.setAlpha(1f);
                fetchVideos("following", 132);
            } else {
                llBottom.setVisibility(View.VISIBLE);
            }
        });

        // The refresh spinner is hidden by a one-second timer, not when the load finishes. For
        // example, a three-second load leaves the spinner gone for its last two seconds.
        refreshLayout.setOnRefreshListener(() -> {
            fetchVideos(lastSelected, 136);
            new CountDownTimer(1000, 1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    refreshLayout.setRefreshing(false);
                }
            }.start();
        });


        fetchVideos("for-me", 146);
        return view;
    }

    /**
     * When offline, the template and progress bar are hidden and the no-internet layout is shown.
     * When online, the progress bar and template are shown and the result message is hidden. Then
     * a logged-in user or a stored guest id leads straight to displayVideos, and anything else
     * triggers guest registration.
     */
    private void fetchVideos(String requestType, int from) {
        Log.d("ffffffffff-", "     " + from);
        if (Network.isConnected(context)) {
            progressBar.setVisibility(View.VISIBLE);
            defaultVideoTemplate.setVisibility(View.VISIBLE);
            noInternetLayout.setVisibility(View.GONE);
            resultMessageView.setVisibility(View.GONE);
            UserData userData = new UserData(context);
            if (userData.isLogin()) {
                displayVideos(requestType);
            } else if (!sessionManager.getString(Extra.GUEST_ID, "").isEmpty()) {
                displayVideos(requestType);
            } else {
                loginAsGuest();
            }
        } else {
            defaultVideoTemplate.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loginAsGuest() {
        this.showLoadingDialog(false, false);
        new Request<Map<String, String>>(new ResponseListener<Map<String, String>>() {
            @Override
            public void onSuccess(Response<Map<String, String>> response) {
                dismissLoadingDialog();
                // The guest id is read from the "id" key of the response map and saved, so later
                // fetches skip this request. The feed shown is always "for-me", whatever type was
                // asked for.
                sessionManager.setString(Extra.GUEST_ID, response.getBody().get("id"));
                displayVideos("for-me");
            }

            @Override
            public void onFailed(ResponseError error) {
                // No id is saved on failure, so the next fetch tries guest registration again.
                dismissLoadingDialog();
                Toast.makeText(context, error.getMassage(), Toast.LENGTH_SHORT).show();
            }
        }).enqueue(api.loginAsGuestUser());
    }

    private void emailVerificationRequest() {
        // The listener is set again to this fragment before launch. The loading dialog stays up
        // until onEmailChoose or onFailed dismisses it.
        if (emailVerification != null) {
            emailVerification.setOnEmailVerificationListener(this);
            this.showLoadingDialog(true, true);
            emailVerification.launch();
        }
    }

    @Override
    public void onEmailChoose(String userId) {
        this.dismissLoadingDialog();
        emailVerification.singOut();
        login(userId);
    }

    private void login(String userId) {
        new Request<UserResponse>(
                new ResponseListener<UserResponse>() {
                    @Override
                    public void onSuccess(Response<UserResponse> response) {
                        dismissLoadingDialog();
                        // A body without an _id sends the user to SetProfileActivity with the
                        // chosen id. Otherwise the returned user is stored as logged in, unless it
                        // is flagged as blocked.
                        if (response.getBody().get_id() == null) {

                            Intent displayIntent = new Intent(context, SetProfileActivity.class);
                            displayIntent.putExtra(Extra.USER_ID, userId);
                            startActivity(displayIntent);
                        } else {
                            // if block
                            if (response.getBody().isBlock()) {
                                Toast.makeText(context, "Currently your account is blocked", Toast.LENGTH_SHORT).show();
                                // Returning here skips loginAsUser, so a blocked user stays logged
                                // out.
                                return;
                            }

                            UserData userData = new UserData(context);
                            userData.loginAsUser(response.getBody());
                            Toast.makeText(context, "login.", Toast.LENGTH_SHORT).show();
                            // Runs only after loginAsUser has stored the user, so ApiManager sees
                            // the logged-in state. The feed is not reloaded here.
                            new ApiManager(context).onLoginSuccess().onFirstLogin();
                        }

                    }

                    @Override
                    public void onFailed(ResponseError error) {
                        Toast.makeText(context, "Error: "+error.getMassage(), Toast.LENGTH_SHORT).show();
                    }
                }
        ).enqueue(api.login(new RequestBody.LoginBody(userId)));
    }

    @Override
    public void onFailed(String massage) {
        dismissLoadingDialog();
        Toast.makeText(context, massage, Toast.LENGTH_SHORT).show();

    }

    public void displayVideos(String requestType) {
        // lastSelected is set first so retry and refresh repeat this type. Each call builds a new
        // adapter and sets it on the pager, replacing the previous one.
        lastSelected = requestType;
        adapter = new VideoViewAdapter(context, fragmentActivity, resultMessageView, defaultVideoTemplate, progressBar, viewPager, requestType, false, 0, null);
        adapter.setActivity(getActivity());
        adapter.setAds(new RandomAds(context, getActivity()));
        viewPager.setAdapter(adapter);
    }

    public void onMenuItemSelected() {
        // Does nothing before any feed has been shown, because adapter is still null then.
        if (adapter != null) {
            adapter.destroyPlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            // onPause always runs before onStop, so stopPlayer is called twice when the fragment
            // goes to the background.
            adapter.stopPlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.stopPlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Restarts playback on the current adapter after onPause or onStop stopped it.
            adapter.startPlayer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Lets the current adapter release what it holds once the fragment itself is
            // destroyed.
            adapter.onDestroyActivity();
        }
    }
}
