/*
 * Describes one advertising campaign as returned by pushAds and listed by advertising, with its
 * content, targeting, budget and running counters. Gson fills the fields by name through
 * reflection and leaves any field whose key is absent at its Java default: null, 0 or 0.0. Because
 * the class is Serializable, an instance can go into a Bundle or Intent extra. That works as long
 * as the List in targetedAges is itself serializable, and the ArrayList that Gson builds by
 * default is.
 */
package com.bravevia.solution.model;

import java.io.Serializable;
import java.util.List;

public class AdvertisingModel implements Serializable {

    String user;
    /**
     * AdStatus defines four string constants that can be compared with this value using equals.
     */
    String status;
    String adType;
    String goal;
    String headline;
    String description;

    String bannerImage;
    String link;
    String mainUrl;
    String buttonLabel;
    /**
     * Ages are held as whole numbers, so a fractional JSON number in this array makes Gson's int
     * parse fail.
     */
    List<Integer> targetedAges;

    String gender;

    /**
     * Running totals are kept as long, so counts beyond int's limit of about 2.1 billion still
     * fit.
     */
    long clicks;
    long views;

    /**
     * totalBalance is a long while todayBalance and cpv are double. Gson reads a long field with
     * nextLong, which rejects a fractional JSON number such as 2.5 and fails the whole response,
     * whereas the double fields accept it.
     */
    long totalBalance;
    double todayBalance;

    double cpv;

    //adMeta
    long totalBudget;
    long dallyBudget;
    long duration;

    /**
     * Today's counters sit next to todayDate, a raw string that Gson copies without parsing, so
     * any comparison with the current day is left to the caller.
     */
    long todayViews;
    long todayClicks;
    String todayDate;



    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAdType() {
        return adType;
    }
    
    public void setAdType(String adType) {
        this.adType = adType;
    }
    
    public String getGoal() {
        return goal;
    }
    
    public void setGoal(String goal) {
        this.goal = goal;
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
    
    public List<Integer> getTargetedAges() {
        return targetedAges;
    }
    
    public void setTargetedAges(List<Integer> targetedAges) {
        this.targetedAges = targetedAges;
    }
    
    public String getGender() {
        return gender;
    }
    
    public void setGender(String gender) {
        this.gender = gender;
    }
    
    public String getTodayDate() {
        return todayDate;
    }
    
    public void setTodayDate(String todayDate) {
        this.todayDate = todayDate;
    }
    
    public long getTodayClicks() {
        return todayClicks;
    }
    
    public void setTodayClicks(long todayClicks) {
        this.todayClicks = todayClicks;
    }
    
    public long getTodayViews() {
        return todayViews;
    }
    
    public void setTodayViews(long todayViews) {
        this.todayViews = todayViews;
    }
    
    public long getDuration() {
        return duration;
    }
    
    public void setDuration(long duration) {
        this.duration = duration;
    }
    
    public long getDallyBudget() {
        return dallyBudget;
    }
    
    public void setDallyBudget(long dallyBudget) {
        this.dallyBudget = dallyBudget;
    }
    
    public long getTotalBudget() {
        return totalBudget;
    }
    
    public void setTotalBudget(long totalBudget) {
        this.totalBudget = totalBudget;
    }
    
    public long getTotalBalance() {
        return totalBalance;
    }
    
    public void setTotalBalance(long totalBalance) {
        this.totalBalance = totalBalance;
    }
    
    public long getViews() {
        return views;
    }
    
    public void setViews(long views) {
        this.views = views;
    }
    
    public long getClicks() {
        return clicks;
    }
    
    public void setClicks(long clicks) {
        this.clicks = clicks;
    }
    
    public double getTodayBalance() {
        return todayBalance;
    }
    
    public void setTodayBalance(double todayBalance) {
        this.todayBalance = todayBalance;
    }
    
    public double getCpv() {
        return cpv;
    }
    
    public void setCpv(double cpv) {
        this.cpv = cpv;
    }
}
