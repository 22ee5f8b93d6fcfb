/*
 * Callback that receives a selected Video together with its adapter position.
 */
package com.bravevia.solution.listeners;

import com.bravevia.solution.model.Video;

public interface OnVideoSelectListener {
    
    void onSelect(Video video,int adapterPosition);
}
