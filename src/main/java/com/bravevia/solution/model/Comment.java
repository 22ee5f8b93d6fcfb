/*
 * Holds one comment, which Gson builds from getComments or addComment responses.
 */
package com.bravevia.solution.model;

public class Comment {
    
    String userName;
    String massage;
    String profilePhoto;
    
    public String getMassage() {
        return massage;
    }
    
    public void setMassage(String massage) {
        this.massage = massage;
    }
    
    public String getUserName() {
        return userName;
    }
    
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Turns an empty string into null, so callers need only one null check: "" and null both give
     * null, and any other value comes back as it is.
     */
    public String getProfilePhoto() {
        return profilePhoto==null||profilePhoto.isEmpty()?null:profilePhoto;
    }

    public void setProfilePhoto(String profilePhoto) {
        this.profilePhoto = profilePhoto;
    }
}
