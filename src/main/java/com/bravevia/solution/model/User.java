/*
 * Holds a user's profile, social counts, coin and money totals and status flags as the server
 * sends them. Calls such as getUserAllData, updateUser, addMoney and coins return it, and
 * searchUser and findUsers return lists of it. Gson binds JSON keys to the private field names
 * through reflection, not through the getters, so renaming a field changes what is parsed while
 * renaming an accessor does not. Absent keys leave strings null, numbers 0 and flags false.
 * Because it is Serializable, a whole User can be passed in a Bundle or Intent extra.
 */
package com.bravevia.solution.model;

import java.io.Serializable;

public class User implements Serializable {
    /**
     * _id, userId and pubId are three distinct string fields, each bound to its own JSON key.
     */
    private String _id;
    private String name;
    private String profilePhoto;
    private String vipStatus;
    private String parentUserId;
    private String birthday;
    /**
     * verified is a String while verifiedBag is a boolean; they are separate JSON keys and are
     * read independently.
     */
    private String verified;
    private String referralCode;
    private String gender;
    private String pubId;
    private String userId;
    /**
     * Counts are long, so totals past int's limit of 2,147,483,647 still fit.
     */
    private long referrals;
    private long following;
    private long totalLikes;
    private long followers;
    private long coins;
    private long todayCoins;
    private long videos;
    /**
     * totalBalance is the only fractional amount; the counts and coin totals are long. Gson's
     * nextLong fails the whole parse if the server sends a value such as 10.5 for any long field,
     * while totalBalance accepts it.
     */
    private double totalBalance;
    private long earnedAsCreator;
    private long totalAdsShowing;
    private boolean hasParent;
    private boolean block;
    private long lifeCoins;
    private long todayDisplayAdsCoins;
    private long todayWatchAdsCoins;
    private boolean verifiedBag;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public boolean isVerifiedBag() {
        return verifiedBag;
    }

    public void setVerifiedBag(boolean verifiedBag) {
        this.verifiedBag = verifiedBag;
    }

    public long getTodayCoins() {
        return todayCoins;
    }

    public void setTodayCoins(long todayCoins) {
        this.todayCoins = todayCoins;
    }

    public long getTodayDisplayAdsCoins() {
        return todayDisplayAdsCoins;
    }

    public void setTodayDisplayAdsCoins(long todayDisplayAdsCoins) {
        this.todayDisplayAdsCoins = todayDisplayAdsCoins;
    }

    public long getTodayWatchAdsCoins() {
        return todayWatchAdsCoins;
    }

    public void setTodayWatchAdsCoins(long todayWatchAdsCoins) {
        this.todayWatchAdsCoins = todayWatchAdsCoins;
    }

    public long getLifeCoins() {
        return lifeCoins;
    }

    public void setLifeCoins(long lifeCoins) {
        this.lifeCoins = lifeCoins;
    }

    public boolean isBlock() {
        return block;
    }

    public void setBlock(boolean block) {
        this.block = block;
    }

    public String getPubId() {
        return pubId;
    }

    public void setPubId(String pubId) {
        this.pubId = pubId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isHasParent() {
        return hasParent;
    }

    public void setHasParent(boolean hasParent) {
        this.hasParent = hasParent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public String getParentUserId() {
        return parentUserId;
    }

    public void setParentUserId(String parentUserId) {
        this.parentUserId = parentUserId;
    }

    public String getVipStatus() {
        return vipStatus;
    }

    public void setVipStatus(String vipStatus) {
        this.vipStatus = vipStatus;
    }

    public String getProfilePhoto() {
        return profilePhoto;
    }

    public void setProfilePhoto(String profilePhoto) {
        this.profilePhoto = profilePhoto;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public long getCoins() {
        return coins;
    }
    
    public void setCoins(long coins) {
        this.coins = coins;
    }
    
    public double getTotalBalance() {
        return totalBalance;
    }
    
    public void setTotalBalance(double totalBalance) {
        this.totalBalance = totalBalance;
    }
    
    public long getEarnedAsCreator() {
        return earnedAsCreator;
    }
    
    public void setEarnedAsCreator(long earnedAsCreator) {
        this.earnedAsCreator = earnedAsCreator;
    }
    
    public long getTotalAdsShowing() {
        return totalAdsShowing;
    }
    
    public void setTotalAdsShowing(long totalAdsShowing) {
        this.totalAdsShowing = totalAdsShowing;
    }
    
    // Drops the time part of an ISO date-time
    public String getBirthday() {
        // A user with no birthday keeps null, which is passed through rather than split.
        if (birthday == null) {
            return null;
        }
        // Keeps the text before the first T, so YYYY-MM-DDThh:mm:ss.sssZ gives YYYY-MM-DD, and a
        // value without a T comes back unchanged.
        return birthday.split("T")[0];
    }
    
    /**
     * Stores the raw value, so the field and any Gson output keep the time part that getBirthday
     * hides.
     */
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
    
    public long getTotalLikes() {
        return totalLikes;
    }
    
    public void setTotalLikes(long totalLikes) {
        this.totalLikes = totalLikes;
    }
    
    public String getVerified() {
        return verified;
    }
    
    public void setVerified(String verified) {
        this.verified = verified;
    }
    
    public long getFollowing() {
        return following;
    }
    
    public void setFollowing(long following) {
        this.following = following;
    }
    
    public long getFollowers() {
        return followers;
    }
    
    public void setFollowers(long followers) {
        this.followers = followers;
    }
    
    public long getReferrals() {
        return referrals;
    }
    
    public void setReferrals(long referrals) {
        this.referrals = referrals;
    }
    
    public long getVideos() {
        return videos;
    }
    
    public void setVideos(long videos) {
        this.videos = videos;
    }
}
