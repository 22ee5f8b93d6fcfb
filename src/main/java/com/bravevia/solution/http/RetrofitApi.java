/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Each method's annotations give the
 * verb and a path relative to the client's base URL. Its parameters become query strings, form
 * fields, multipart parts or a JSON body. Retrofit makes a working object from the interface in
 * RetrofitClient.getRetrofitApi, and each method returns an unstarted Call that the caller runs
 * with execute or enqueue. The Gson converter binds response JSON to the model classes or to plain
 * maps and lists, so changing a response shape needs a matching change in its model.
 */
package com.bravevia.solution.http;

import com.bravevia.solution.model.Ad;
import com.bravevia.solution.model.AdvertisingModel;
import com.bravevia.solution.model.Comment;
import com.bravevia.solution.model.Game;
import com.bravevia.solution.model.History;
import com.bravevia.solution.model.Music;
import com.bravevia.solution.model.UploadedFile;
import com.bravevia.solution.model.User;
import com.bravevia.solution.model.UserFind;
import com.bravevia.solution.model.UserResponse;
import com.bravevia.solution.model.Video;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

// The Retrofit Body annotation is written fully qualified because this package has its own Body class.
public interface RetrofitApi {

    @GET("video")
    Call<List<Video>> getVideos(@Query("requestType") String requestType,
                                @Query("skip") long skip,
                                @Query("count") int count,
                                @Query("_id") String _id);


    /**
     * Both getHomeVideos overloads call the same path and differ only in sending userId or
     * guestId. Java picks one by parameter order: (String, int, long, String) here and (String,
     * String, int, long) below. The order of the arguments therefore decides which id the server
     * receives.
     */
    @GET("all-videos")
    Call<List<Video>> getHomeVideos(@Query("requestType") String requestType,
                                    @Query("count") int count,
                                    @Query("skip") long skip,
                                    @Query("userId") String userId);

    @GET("all-videos")
    Call<List<Video>> getHomeVideos(@Query("guestId") String guestId,
                                    @Query("requestType") String requestType,
                                    @Query("count") int count,
                                    @Query("skip") long skip);

    @GET("user")
    Call<User> getUserAllData(@Query("id") String id);

    /**
     * A multipart request whose one part is built by the caller, for example with
     * MultipartBody.Part.createFormData, while type goes in the query string rather than the body.
     */
    @Multipart
    @POST("upload")
    Call<UploadedFile> uploadFile(@Part MultipartBody.Part file, @Query("type") String type);

    /**
     * The video and the thumbnail travel as two parts of one multipart body, and each part carries
     * its own form name. The title goes in the query string, so it needs no part of its own.
     */
    @Multipart
    @POST("video")
    Call<Video> uploadVideo(@Part MultipartBody.Part video,
                            @Part MultipartBody.Part thumbnail,
                            @Query("title") String title);

    @DELETE("video")
    Call<Map<String, String>> deleteVideoPermanently(@Query("video_id") String videoId);

    @GET("search")
    Call<List<User>> searchUser(@Query("search") String search);


    @GET("find-users")
    Call<List<User>> findUsers(@Query("requestType") String requestType,
                               @Query("limit") long limit,
                               @Query("skip") long skip);

    /**
     * Gson writes the body object as JSON using its field names, so renaming a field of the body
     * class changes what the server receives.
     */
    @POST("follow")
    Call<List<String>> follow(@retrofit2.http.Body RequestBody.FollowBody followBody);

    @Multipart
    @POST("upload-login-prof")
    Call<UploadedFile> uploadProfile(@Part MultipartBody.Part file, @Query("type") String type);

    /**
     * The map is written as a JSON object, so only the keys put into it are sent, and one call can
     * update any subset of user properties.
     */
    @PATCH("update-user")
    Call<User> updateUser(@retrofit2.http.Body Map<String, Object> body);

    @POST("block")
    Call<Map<String, String>> block(@retrofit2.http.Body RequestBody.BlockBody blockBody);

    @POST("vip-status")
    Call<User> upgradeTo(@retrofit2.http.Body RequestBody.UpgradeBody upgradeBody);

    @POST("like")
    Call<Map<String, Object>> like(@retrofit2.http.Body RequestBody.LikeBody likeBody);

    @GET("comment")
    Call<List<Comment>> getComments(@Query("videoId") String videoId,
                                    @Query("limit") int limit,
                                    @Query("skip") long skip);

    @POST("comment")
    Call<Comment> addComment(@retrofit2.http.Body RequestBody.CommentPostBody commentBody);

    @PATCH("following-list")
    Call<List<String>> getFollowingList();

    @PATCH("game")
    Call<Game> onSpinOrScratch(@retrofit2.http.Body Body.GameBody body);

    @GET("game")
    Call<Game> getGame();

    @GET("money-history")
    Call<List<History>> moneyHistory(@Query("requestType") String requestType);

    @GET("coins-history")
    Call<List<History>> coinHistory(@Query("requestType") String requestType);

    @POST("withdrawal-request")
    Call<Map<String, Object>> withdrawRequest(@retrofit2.http.Body RequestBody.WithdrawBody body);

    @GET("withdrawal-status")
    Call<Map<String, Object>> withdrawalStatus(@Query("orderId") String orderId);

    @POST("withdrawal-money")
    Call<User> withdrawMoney(@retrofit2.http.Body RequestBody.WithdrawBody body);

    /**
     * Form-encoded, so amount is sent as a form field in the request body, not in the URL.
     */
    @POST("paytmchecksum")
    @FormUrlEncoded
    Call<HashMap<String, String>> getPaytmChecksum(@Field("amount") int amount);

    @GET("find-user-id")
    Call<UserFind> findUserId(@Query("id") String id);

    @GET("ads")
    Call<List<Ad>> getAds(@Query("adType") String adType,
                          @Query("count") int count,
                          @Query("skip") long skip);

    @POST("ads")
    Call<AdvertisingModel> pushAds(@retrofit2.http.Body Map<String, Object> body);

    @GET("advertising")
    Call<List<AdvertisingModel>> advertising(@Query("adsType") String adsType,
                                             @Query("status") String status);

    @GET("music")
    Call<List<Music>> getMusic(@Query("count") int count,
                               @Query("skip") long skip);

    @PATCH("add-money")
    Call<User> addMoney(@retrofit2.http.Body RequestBody.AddMoneyBody body);

    @PATCH("coins")
    Call<User> coins(@retrofit2.http.Body RequestBody.CoinBody body);

    @GET("meta")
    Call<Map<String, Long>> advertisingMeat();

    @PATCH("ads")
    Call<Map<String, Object>> updateAds(@retrofit2.http.Body RequestBody.AdUpdateBody body);

    @POST("logout")
    Call<Map<String, Object>> logout();

    @POST("login")
    Call<UserResponse> login(@retrofit2.http.Body RequestBody.LoginBody body);

    @FormUrlEncoded
    @PATCH("fcm-token")
    Call<Map<String, Object>> saveToken(@Field("token") String token);

    @PATCH("set-video-ads")
    Call<Video> setVideoAdsEnable(@retrofit2.http.Body Map<String, Object> body);

    /**
     * The three order values go as form fields in the body. The reply is left as an untyped map,
     * so callers read entries by key and cast them; Gson's default turns JSON numbers in it into
     * Double.
     */
    @POST("payment/cashfree/create-order")
    @FormUrlEncoded
    Call<Map<String, Object>> createCashfreeOrder(@Field("orderAmount") int orderAmount,
                                                   @Field("customerId") String customerId,
                                                   @Field("customerPhone") String customerPhone);

    @GET("payment/cashfree/verify-order")
    Call<Map<String, Object>> verifyCashfreeOrder(@Query("orderId") String orderId);

    @POST("guest-login")
    Call<Map<String, String>> loginAsGuestUser();

    /**
     * Each element of govDocument becomes its own govDocument form field, so a list of two strings
     * sends that name twice. A field whose value is null is left out.
     */
    @FormUrlEncoded
    @POST("id-verification")
    Call<Map<String, Object>> verifyDocument(@Field("country") String country,
                                             @Field("name") String name,
                                             @Field("birthday") String birthday,
                                             @Field("city") String city,
                                             @Field("postalCode") String postalCode,
                                             @Field("govDocument") List<String> govDocument,
                                             @Field("address") String address);

}
