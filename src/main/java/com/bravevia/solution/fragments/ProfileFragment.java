/*
 * Shows the signed-in user's profile: counters, balance, badges and a three-column grid of their
 * videos. On creation it binds the views, builds the video adapter for the stored user id and
 * paints everything from locally stored UserData values. A pull-to-refresh fetches the full user
 * record from the server, copies each field back into UserData and repaints. Taps on the profile
 * sections open their own activities, a video tap opens the player, and the live-center row shows
 * an ad. updateUI reads only UserData, so it runs on creation, on every onStart and after each
 * successful refresh.
 */
package com.bravevia.solution.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bravevia.solution.R;
import com.bravevia.solution.activity.AdvertisingActivity;
import com.bravevia.solution.activity.FollowersActivity;
import com.bravevia.solution.activity.FollowingActivity;
import com.bravevia.solution.activity.MyCoinsActivity;
import com.bravevia.solution.activity.MyRewardActivity;
import com.bravevia.solution.activity.MyWalletActivity;
import com.bravevia.solution.activity.ReferralsActivity;
import com.bravevia.solution.activity.SettingActivity;
import com.bravevia.solution.activity.UpgradeActivity;
import com.bravevia.solution.activity.VideoActivity;
import com.bravevia.solution.activity.game.EarnMoreActivity;
import com.bravevia.solution.adapter.MyVideosListAdapter;
import com.bravevia.solution.ads.RandomAds;
import com.bravevia.solution.http.Request;
import com.bravevia.solution.http.Response;
import com.bravevia.solution.http.ResponseError;
import com.bravevia.solution.http.ResponseListener;
import com.bravevia.solution.http.RetrofitApi;
import com.bravevia.solution.http.RetrofitClient;
import com.bravevia.solution.listeners.OnVideoSelectListener;
import com.bravevia.solution.model.User;
import com.bravevia.solution.model.Video;
import com.bravevia.solution.model.VipStatus;
import com.bravevia.solution.other.Extra;
import com.bravevia.solution.utils.BaseFragment;
import com.bravevia.solution.utils.UserData;

/**
 * Registered as the adapter's listener, so taps on grid items arrive in onSelect.
 */
public class ProfileFragment extends BaseFragment implements OnVideoSelectListener {

    private RecyclerView videoRecyclerView;
    private MyVideosListAdapter myVideosListAdapter;

    /**
     * Shared store that loadUserData writes and updateUI reads; the screen never paints straight
     * from a server response.
     */
    public UserData userData;

    /**
     * Kept so updateUI can look up views after onCreateView returns; updateUI depends on
     * onCreateView having run first.
     */
    private View root;
    public Context context;

    private RelativeLayout rlAdvertising;
    private RelativeLayout rlMyWallet;
    private RelativeLayout rlMyWallet1;
    private RelativeLayout rlMyCoins;
    private RelativeLayout rlMyCoins1;
    private RelativeLayout rlReward;
    private RelativeLayout rlLiveCenter;


    private LinearLayout llLiked;
    private LinearLayout llFollowing;
    private LinearLayout llFollowers;
    private LinearLayout llReferrals;


    private ImageView ivSetting;
    private ImageView ivBack;

    private ImageView ivUpgrade;
    private LinearLayout llUpgrade;


    /**
     * Its spinner is stopped by both refresh callbacks, except when the view is gone after a
     * successful fetch.
     */
    public SwipeRefreshLayout swipeRefreshLayout;

    private RandomAds randomAds;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Captured once and reused for the ads helper, UserData, the adapter, Glide and the
        // failure toast.
        context = getContext();
        randomAds = new RandomAds(context);
        userData = new UserData(context);

        View root = inflater.inflate(R.layout.fragment_profile, container, false);

        this.root = root;

        videoRecyclerView = root.findViewById(R.id.video_recycler_view);
        ivBack = root.findViewById(R.id.iv_back);
        ivUpgrade = root.findViewById(R.id.iv_upgrade);
        ivSetting = root.findViewById(R.id.iv_setting);
        rlAdvertising = root.findViewById(R.id.rl_advertising);
        rlReward = root.findViewById(R.id.rl_reward);
        rlLiveCenter = root.findViewById(R.id.rl_live_center);
        llUpgrade = root.findViewById(R.id.ll_upgrade);
        rlMyCoins = root.findViewById(R.id.rl_my_coins);
        rlMyCoins1 = root.findViewById(R.id.rl_my_coins1);
        rlMyWallet = root.findViewById(R.id.rl_my_wallet);
        rlMyWallet1 = root.findViewById(R.id.rl_my_wallet1);
        llLiked = root.findViewById(R.id.ll_liked);
        llFollowing = root.findViewById(R.id.ll_following);
        llFollowers = root.findViewById(R.id.ll_followers);
        llReferrals = root.findViewById(R.id.ll_referrals);


        swipeRefreshLayout = root.findViewById(R.id.refresh_layout);


        // The grid lists videos for the stored user id; the adapter is also handed the result
        // message view and the outer NestedScrollView.
        myVideosListAdapter = new MyVideosListAdapter(context, userData.get_id(), root.findViewById(R.id.result_message_view), root.findViewById(R.id.nestedScrollView));
        myVideosListAdapter.setListener(this);


        // 3 columns in vertical orientation.
        videoRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        // With nested scrolling off, the grid scrolls as part of the enclosing NestedScrollView
        // instead of on its own.
        videoRecyclerView.setNestedScrollingEnabled(false);
        videoRecyclerView.setAdapter(myVideosListAdapter);

        // Paints stored values at once; no fetch runs on creation, only when the user pulls to
        // refresh.
        updateUI();


        // Obtained once and captured by the refresh lambda, so each pull reuses the same API
        // instance.
        RetrofitApi api = RetrofitClient.getInstance(context).getRetrofitApi();

        swipeRefreshLayout.setOnRefreshListener(() ->loadUserData(api));




        // Each handler takes a View so it fits as a click listener; the two wallet rows, the two
        // coin rows and the two upgrade controls lead to the same screens.
        llFollowing.setOnClickListener(this::openFollowing);
        llFollowers.setOnClickListener(this::openFollowers);
        llReferrals.setOnClickListener(this::openReferrals);
        rlMyWallet1.setOnClickListener(this::openWallet);
        rlMyWallet.setOnClickListener(this::openWallet2);
        rlMyCoins1.setOnClickListener(this::openCoins);
        rlMyCoins.setOnClickListener(this::openCoins2);
        rlReward.setOnClickListener(this::openReward);
        rlAdvertising.setOnClickListener(this::openAdvertising);
        ivUpgrade.setOnClickListener(this::openUpgrade);
        llUpgrade.setOnClickListener(this::openUpgrade2);
        ivSetting.setOnClickListener(this::openSettings);
        // No field is kept for this view, so it is looked up inline.
        root.findViewById(R.id.earn_more).setOnClickListener(this::openEarnMore);
        ivBack.setOnClickListener(this::goBack);
        rlLiveCenter.setOnClickListener(this::showAds);

        return root;
    }

    /**
     * Enqueues an asynchronous getUserAllData call for the stored user id; results come back
     * through the listener below.
     */
    public void loadUserData(RetrofitApi api){
        new Request<>(new ResponseListener<User>() {
            @Override
            public void onSuccess(Response<User> response) {

                // Every field is copied into UserData before the view check, so fresh values are
                // kept for later updateUI calls even if this screen was left meanwhile.
                User user = response.getBody();
                userData.setTotalBalance(user.getTotalBalance());
                userData.setCoins(user.getCoins());
                userData.setVipStatus(user.getVipStatus());
                userData.setProfilePhoto(user.getProfilePhoto());
                userData.setFollowers(user.getFollowers());
                userData.setFollowing(user.getFollowing());
                userData.setVideoSize(user.getVideos());
                userData.setLiked(user.getTotalLikes());
                userData.setName(user.getName());
                userData.setTotalAdsShowing(user.getTotalAdsShowing());
                // Referrals are narrowed to int before storing.
                userData.setReferrals((int) user.getReferrals());
                userData.setTotalEarnAsCreator(user.getEarnedAsCreator());
                userData.setVerifiedStatus(user.getVerified());
                userData.setPubId(user.getPubId());
                userData.setTodayCoins(user.getTodayCoins());
                userData.setTodayDisplayAdsCoins(user.getTodayDisplayAdsCoins());
                userData.setTodayWatchAdsCoins(user.getTodayWatchAdsCoins());
                userData.setLifeCoins(user.getLifeCoins());
                // A view destroyed meanwhile (screen left, activity gone) is not redrawn.
                if (getView() == null) return;
                updateUI();
                // Stopped only after the repaint, so the spinner stays up until the new values are
                // shown.
                swipeRefreshLayout.setRefreshing(false);

            }

            @Override
            public void onFailed(ResponseError responseError) {

                // On failure UserData is left untouched, so the previously stored values stay on
                // screen.
                Toast.makeText(context, "failed to refresh", Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.setRefreshing(false);


            }
        }).enqueue(api.getUserAllData(userData.get_id()));
    }

    /**
     * Each open method starts one activity with no extras.
     */
    public void openFollowing(View v){
        startActivity(new Intent(getContext(), FollowingActivity.class));
    }
    public void openFollowers(View v){
        startActivity(new Intent(getContext(), FollowersActivity.class));
    }

   public void openReferrals  (View v){
        startActivity(new Intent(getContext(), ReferralsActivity.class));
    }

    public void openWallet(View v){
        startActivity(new Intent(getContext(), MyWalletActivity.class));
    }
    public void openWallet2(View v){
        startActivity(new Intent(getContext(), MyWalletActivity.class));
    }

    public void openCoins(View v){
        startActivity(new Intent(getContext(), MyCoinsActivity.class));
    }
    public void openCoins2(View v){
        startActivity(new Intent(getContext(), MyCoinsActivity.class));
    }

    public void openReward(View v){
        startActivity(new Intent(getContext(), MyRewardActivity.class));
    }

    public void openAdvertising(View v){
        startActivity(new Intent(getContext(), AdvertisingActivity.class));
    }

    public void openUpgrade(View v){
        startActivity(new Intent(getContext(), UpgradeActivity.class));
    }

    public void openUpgrade2(View v){
        startActivity(new Intent(getContext(), UpgradeActivity.class));




    }

    public void openSettings(View v){
        startActivity(new Intent(getContext(), SettingActivity.class));
    }

    public void openEarnMore(View v){
        startActivity(new Intent(getContext(), EarnMoreActivity.class));
    }

    public void goBack(View v){
        // Hands the tap to the host activity's back handling rather than closing this fragment
        // directly.
        getActivity().onBackPressed();
    }

    public void showAds(View v){
        // Uses the RandomAds instance built in onCreateView with the fragment's context.
        randomAds.showAds();

    }

    @Override
    public void onSelect(Video video, int position) {
        // The tapped position and the video's owner id are passed as extras under the Extra keys.
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra(Extra.POSITION,position);
        intent.putExtra(Extra.USER_ID,video.getUserId());
        startActivity(intent);
    }

    @Override
    public void onStart() {
        // Repaints on each start, so values written to UserData while this screen was stopped show
        // when it returns.
        super.onStart();
        updateUI();
    }

    /**
     * Looks every view up by id on each call and writes numbers as text by concatenation, so a
     * liked count of 12 becomes "12"; name and public id are trimmed before display.
     */
    public void updateUI(){
        ((TextView)root.findViewById(R.id.liked_view)).setText(userData.getLiked() + "");
        ((TextView)root.findViewById(R.id.following_view)).setText(userData.getFollowing() + "");
        ((TextView)root.findViewById(R.id.followers_view)).setText(userData.getFollowers() + "");
        ((TextView)root.findViewById(R.id.referral_view)).setText(userData.getReferrals() + "");
        ((TextView)root.findViewById(R.id.coin_view)).setText(userData.getCoins() + "");
        ((TextView)root.findViewById(R.id.balance_view)).setText(userData.getTotalBalanceString());
        ((TextView)root.findViewById(R.id.referral_code_view)).setText("Referral code: " + userData.getReferralCode());
        ((TextView)root.findViewById(R.id.user_name_view)).setText(userData.getName().trim());
        ((TextView)root.findViewById(R.id.pub_id)).setText("User id : "+userData.getPubId().trim());
        // The crown shows for any VIP status other than NONE_VIP and is hidden with GONE
        // otherwise.
        root.findViewById(R.id.vip_corun).setVisibility(!userData.getVipStatus().equals(VipStatus.NONE_VIP) ? View.VISIBLE : View.GONE);
        Log.d("tttt",userData.isVerifiedBag() + "");
        // INVISIBLE keeps the badge's space in the layout, unlike GONE, so nearby views do not
        // shift when it is hidden.
        root.findViewById(R.id.verified_badge).setVisibility(userData.isVerifiedBag() ? View.VISIBLE : View.INVISIBLE);
        // Loaded only when a photo URL is stored; otherwise the image view keeps whatever it
        // showed before.
        if (userData.getProfilePhoto()!=null) Glide.with(context).load(userData.getProfilePhoto()).into((ImageView) root.findViewById(R.id.iv_user));
        // Hides the upgrade row for VIP users; nothing here makes it visible again, so it stays
        // hidden for this view even if the status later returns to NONE_VIP.
        if(!userData.getVipStatus().equals(VipStatus.NONE_VIP)) root.findViewById(R.id.ll_upgrade).setVisibility(View.GONE);
    }






}
