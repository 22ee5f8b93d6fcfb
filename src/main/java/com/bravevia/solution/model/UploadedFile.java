/*
 * Holds the url field that responses to uploadFile and uploadProfile carry.
 */
package com.bravevia.solution.model;

public class UploadedFile {
    
    String url;
    
    public String getUrl() {
        return url;
    }
    
    public void setUrl(String url) {
        this.url = url;
    }
}
