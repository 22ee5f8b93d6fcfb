/*
 * One music track from the paged getMusic call, with its source, title and an int duration, all
 * filled by Gson by field name.
 */
package com.bravevia.solution.model;

public class Music {

    String src;
    String title;
    int duration;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
