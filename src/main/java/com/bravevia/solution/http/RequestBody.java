/*
 * Groups the payload classes for the API calls. Each one only holds fields set in its
 * constructors, with no getters. Several fix a request type string through the constructor chosen:
 * LoginBody uses "login" or "singup", CoinBody uses "add" or "convert", and AdUpdateBody is built
 * with or without a publisher id.
 */
package com.bravevia.solution.http;

public class RequestBody {

    /**
     * ApiManager.block fills this with the target user and whether to block or unblock.
     */
    public static class BlockBody{
        String targetId;
        boolean isBlockRequest;

        public BlockBody(String targetId,boolean isBlock){
            this.targetId=targetId;
            this.isBlockRequest=isBlock;
        }
    }

    public static class CommentPostBody{
        String videoId,userName,profilePhoto,massage;
        public CommentPostBody(String videoId,String userName,String profilePhoto,String massage){
            this.videoId=videoId;
            this.userName=userName;
            this.profilePhoto=profilePhoto;
            this.massage=massage;
        }
    }

    /**
     * The two-argument constructor leaves publisher_id null; ApiManager uses it for "click" events
     * and the three-argument form for "view" events.
     */
    public static class AdUpdateBody{
        String ads_id;
        String actionType;
        String publisher_id;

        public AdUpdateBody(String actionType,String adsId){
            this.ads_id=adsId;
            this.actionType=actionType;
        }

        public AdUpdateBody(String actionType,String adsId,String creatorId){
            this.actionType=actionType;
            this.ads_id =adsId;
            this.publisher_id=creatorId;
        }

    }

    /**
     * The amount constructor is private, so a coin amount can only be set through getAddBody; the
     * convert body leaves coins at 0.
     */
    public static class CoinBody{
        long coins;
        String requestType;

        private CoinBody(long coins,String type){
            this.coins=coins;
            requestType =type;
        }

        public CoinBody(String type){
            requestType =type;
        }

        public static CoinBody getAddBody(long coins){
            return new CoinBody(coins,"add");
        }

        public static CoinBody getConvertBody(){
            return new CoinBody("convert");
        }



    }

    public static class WithdrawBody{
        double amount;
        String paytmNumber;
        String orderId;

        public WithdrawBody(double amount,String paytmNumber,String orderId){
            this.amount=amount;
            this.paytmNumber =paytmNumber;
            this.orderId=orderId;
        }
    }

    public static class AddMoneyBody{
        int amount;
        public AddMoneyBody(int amount){
            this.amount=amount;
        }
    }

    /**
     * Its fields match the tier, month count and price that UpgradeDialogFragment passes to onPay.
     */
    public static class UpgradeBody{
        String status;
        int month,prices;
        public UpgradeBody(String status,int month,int prices){
            this.status=status;
            this.month=month;
            this.prices=prices;
        }
    }


    /**
     * The boolean selects like or unlike for the target video.
     */
    public static class LikeBody{
        boolean isRequestTypeLike;
        String targetVideoId;

        public LikeBody(boolean isRequestType,String targetVideoId){
            this.isRequestTypeLike=isRequestType;
            this.targetVideoId=targetVideoId;
        }
    }

    public static class FollowBody{
        boolean isRequestTypeFollow;
        String targetUserId;

        public FollowBody(boolean isFollow,String targetUserId){
            this.isRequestTypeFollow=isFollow;
            this.targetUserId=targetUserId;
        }
    }

    public static class VideoBody{
        String requestType;
        long skip,count;
        public VideoBody(String requestType, long skip, long count){
            this.requestType=requestType;
            this.skip=skip;
            this.count=count;
        }

    }


    /**
     * The one-argument constructor sends "login" with only the user id and leaves every profile
     * field null; the seven-argument one sends "singup" with the referral code and profile
     * details.
     */
    public static class LoginBody {

        private String requestType;
        private String userId;
        private String parentReferralCode;
        private String name ;
        private String gender ;
        private String profilePhotoUrl ;
        private String birthday ;
        private String pubId ;

        public LoginBody(String userId){
            requestType="login";
            this.userId=userId;
        }

        public LoginBody(String uid,String parentRC, String name,String gender, String photo, String dob, String pubId){
            requestType="singup";
            this.userId=uid;
            parentReferralCode=parentRC;
            this.name=name;
            this.gender=gender;
            profilePhotoUrl=photo;
            birthday =dob;
            this.pubId=pubId;
        }



    }
}
