/*
 * Two ad-type values and one key name, all plain strings.
 */
package com.bravevia.solution.model;

public interface AdsType {
    String IN_STREAM_ADS = "in_stream_ad";
    String VIDEO_ADS = "video_ad";
    String EXTRA_ADS_TYPE_KEY="ads_type";
}
