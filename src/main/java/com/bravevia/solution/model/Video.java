/*
 * Holds one video: ids, owner display data, media and banner addresses, like count, and the
 * creator's ad switch and earnings. The fields have getters only, so an instance keeps what the
 * parser put in it.
 */
package com.bravevia.solution.model;

/**
 * Filled by Gson; each JSON key is the field name.
 */
public class Video {

    private String _id;
    /**
     * The owner's _id.
     */
    private String userId;
    private String userName;
    private String profilePhoto;
    private String title;
    private String banner;
    private String video;
    private long likes;
    private boolean verified;
    /**
     * Whether the owner has turned ads on for this video.
     */
    private boolean adsEnable;
    private double earned;

    public String get_id() {
        return _id;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getProfilePhoto() {
        return profilePhoto;
    }

    public String getTitle() {
        return title;
    }

    public String getBanner() {
        return banner;
    }

    public String getVideo() {
        return video;
    }

    public long getLikes() {
        return likes;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isAdsEnable() {
        return adsEnable;
    }

    public double getEarned() {
        return earned;
    }
}
