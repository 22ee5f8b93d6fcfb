/*
 * Wraps the Retrofit API in fire-and-forget calls for follows, likes, ad events, coins, blocking
 * and login. Each method builds a request body, enqueues it through Request and, where it handles
 * the result, copies server data into UserData or flags into SessionManager. Every call is
 * asynchronous, so a method returns before its callback runs, and onFollow and onLoginSuccess
 * return this for chaining. SessionManager holds a boolean flag per followed user id plus a
 * "has_list" marker. getAndSetUser leads into logoutOnBlock when the server reports the account as
 * blocked.
 */
package com.bravevia.solution.http;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.bravevia.solution.activity.HomeActivity;
import com.bravevia.solution.model.User;
import com.bravevia.solution.other.Extra;
import com.bravevia.solution.utils.SessionManager;
import com.bravevia.solution.utils.UserData;

import java.util.List;
import java.util.Map;

public class ApiManager {
    RetrofitApi api;
    Context context;

    SessionManager sessionManager;
    UserData userData;

    public ApiManager(Context c) {
        context=c;
        api=RetrofitClient.getInstance(context).getRetrofitApi();
        userData=new UserData(context);
        sessionManager=new SessionManager(context);
    }

    /**
     * The boolean selects follow or unfollow in the body; the reply is ignored and no local follow
     * flag is changed here.
     */
    public ApiManager onFollow(final boolean isFollowRequest,final String _id){
        new Request<List<String>>(new ResponseListener<List<String>>() {
            @Override
            public void onSuccess(Response<List<String>> response) {
            }

            @Override
            public void onFailed(ResponseError error) {
            }
        }).enqueue(api.follow(new RequestBody.FollowBody(isFollowRequest,_id)));
        return this;
    }

    /**
     * isLikeRequest selects like or unlike; the reply and any failure are ignored.
     */
    public void onLike(boolean isLikeRequest,String video_id){
        new Request<Map<String, Object>>(new ResponseListener<Map<String, Object>>() {
            @Override
            public void onSuccess(Response<Map<String, Object>> response) {
            }

            @Override
            public void onFailed(ResponseError error) {
            }
        }).enqueue(api.like(new RequestBody.LikeBody(isLikeRequest,video_id)));
    }

    /**
     * Fetches the user by the locally stored id and mirrors the returned profile and coin fields
     * into UserData.
     */
    public void getAndSetUser(){
        new Request<User>(new ResponseListener<User>() {
            @Override
            public void onSuccess(Response<User> response) {
                User user=response.getBody();
                // Checked before any field is copied, so a blocked account's data is never written
                // locally; logout is started instead.
                if (user.isBlock()){
                    logoutOnBlock();
                    return;
                }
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
                // Narrowed with a cast to fit the int that setReferrals takes.
                userData.setReferrals((int) user.getReferrals());
                userData.setTotalEarnAsCreator(user.getEarnedAsCreator());
                userData.setVerifiedStatus(user.getVerified());
                userData.setPubId(user.getPubId());
                userData.setTodayCoins(user.getTodayCoins());
                userData.setTodayDisplayAdsCoins(user.getTodayDisplayAdsCoins());
                userData.setTodayWatchAdsCoins(user.getTodayWatchAdsCoins());
                userData.setLifeCoins(user.getLifeCoins());
                userData.setVerifiedBag(user.isVerifiedBag());

            }

            @Override
            public void onFailed(ResponseError error) {
            }
        }).enqueue(api.getUserAllData(userData.get_id()));
    }

    /**
     * A click event sends only the action and ad id, using the constructor that leaves
     * publisher_id unset.
     */
    public void onAdClick(final String adsId ){
        new Request<Map<String, Object>>(new ResponseListener<Map<String, Object>>() {
            @Override
            public void onSuccess(Response<Map<String, Object>> response) {
            }

            @Override
            public void onFailed(ResponseError error) {
            }
        }).enqueue(api.updateAds(new RequestBody.AdUpdateBody("click",adsId)));
    }

    /**
     * A view event also sends the creator id, and on success the server's "coins" value is added
     * to the local balance.
     */
    public void onAdDisplay(final String adsId,final String creatorId){
        new Request<Map<String, Object>>(new ResponseListener<Map<String, Object>>() {
            @Override
            public void onSuccess(Response<Map<String, Object>> response) {
                // Coins are credited only while logged in; for example, local 100 and a reply of 5
                // gives 105.
                if (userData.isLogin())
                    try {
                        // A missing or non-numeric "coins" entry throws here, and the catch leaves
                        // the balance unchanged.
                        userData.setCoins(userData.getCoins()+((Number) response.getBody().get("coins")).intValue());
                    }catch (Exception e){
                    }
            }

            @Override
            public void onFailed(ResponseError error) {
                Toast.makeText(context, error.getMassage(), Toast.LENGTH_SHORT).show();
            }
        }).enqueue(api.updateAds(new RequestBody.AdUpdateBody("view",adsId,creatorId)));
    }

    public void addCoins(int coins){
        new Request<User>(new ResponseListener<User>() {
            @Override
            public void onSuccess(Response<User> response) {
                // Replaces the local coin count with the server's returned total rather than
                // adding coins locally, so the two stay equal.
                userData.setCoins(response.getBody().getCoins());
            }

            @Override
            public void onFailed(ResponseError error) {

            }
        }).enqueue(api.coins(RequestBody.CoinBody.getAddBody(coins)));
    }

    public ApiManager onLoginSuccess(){

        String fcm_id=sessionManager.getString(Extra.FCM_TOKEN);

        // The token is uploaded only when it is non-blank after trimming.
        if (!fcm_id.trim().isEmpty())
       new Request<Map<String, Object>>(new ResponseListener<Map<String, Object>>() {
           @Override
           public void onSuccess(Response<Map<String, Object>> response) {
           }

           @Override
           public void onFailed(ResponseError error) {
               Log.d("onlsee",error.getMassage());
           }
       }).enqueue(api.saveToken(fcm_id.trim()));

        // The flag is set before the request is sent, so calls made while it is in flight do not
        // fetch the list again.
        if (!sessionManager.getBooleanValue("has_list",false)){ //run one time
            sessionManager.setBooleanValue("has_list",true);
            new Request<List<String>>(new ResponseListener<List<String>>() {
                @Override
                public void onSuccess(Response<List<String>> response) {
                    // Each returned id gets a true flag; nothing here clears flags for users no
                    // longer followed.
                    if (!response.getBody().isEmpty()){
                        for (String id:response.getBody())
                            sessionManager.setBooleanValue(id,true);
                    }
                }

                @Override
                public void onFailed(ResponseError error) {
                    Log.d("onlsee",error.getMassage());
                    // fetched again at the next login
                    sessionManager.setBooleanValue("has_list",false);
                }
            }).enqueue(api.getFollowingList());
        }

        return this;
    }

    /**
     * Writes true for two fixed keys, the same kind of per-id flag that onLoginSuccess stores for
     * followed users.
     */
    public void onFirstLogin(){
        sessionManager.setBooleanValue("6294830eab6ec7d986ec335e",true);
        sessionManager.setBooleanValue("6294686dab6ec7d986ec2f54",true);
    }


    /**
     * The local session is wiped only after the server confirms logout; if that call fails, the
     * failure is logged and the user stays signed in locally.
     */
    public void logoutOnBlock(){
        new Request<Map<String, Object>>(new ResponseListener<Map<String, Object>>() {
            @Override
            public void onSuccess(Response<Map<String, Object>> response) {
                // Default preferences, UserData and a fresh SessionManager are each cleared before
                // HomeActivity is opened.
                PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();
                userData.logout();
                new SessionManager(context).clear();
                context.startActivity(new Intent(context, HomeActivity.class));
                Toast.makeText(context, "Currently your account is blocked", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(ResponseError error) {
                Log.d("eeee",error.getMassage());
            }
        }).enqueue(api.logout());
    }

    /**
     * Sends a block or unblock for the target user; the reply is ignored.
     */
    public void block(final String targetId, final boolean isBlockRequest){
        new Request<Map<String, String>>(new ResponseListener<Map<String, String>>() {
            @Override
            public void onSuccess(Response<Map<String, String>> response) {
            }

            @Override
            public void onFailed(ResponseError error) {
            }
        }).enqueue(api.block(new RequestBody.BlockBody(targetId,isBlockRequest)));
    }


}
