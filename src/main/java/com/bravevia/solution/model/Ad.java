/*
 * Holds one ad, and getAds returns a list of them. Gson fills the package-private fields by
 * matching JSON keys to field names, and a key missing from the JSON leaves its field null.
 */
package com.bravevia.solution.model;

public class Ad {
    
    String adType;
    String headline;
    String description;
    String bannerImage;
    String link;
    String mainUrl;
    String buttonLabel;

    String _id;

    /**
     * No setter exists for _id, so outside this package only Gson's reflection sets it.
     */
    public String get_id() {
        return _id;
    }
    
    public String getAdType() {
        return adType;
    }
    
    public void setAdType(String adType) {
        this.adType = adType;
    }
    
    public String getHeadline() {
        return headline;
    }
    
    public void setHeadline(String headline) {
        this.headline = headline;
    }
    
    public String getDescription() {
        return description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public String getBannerImage() {
        return bannerImage;
    }
    
    public void setBannerImage(String bannerImage) {
        this.bannerImage = bannerImage;
    }
    
    public String getLink() {
        return link;
    }
    
    public void setLink(String link) {
        this.link = link;
    }
    
    public String getMainUrl() {
        return mainUrl;
    }
    
    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }
    
    public String getButtonLabel() {
        return buttonLabel;
    }
    
    public void setButtonLabel(String buttonLabel) {
        this.buttonLabel = buttonLabel;
    }
}
