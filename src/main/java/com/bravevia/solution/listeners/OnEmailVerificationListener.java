/*
 * Callbacks that deliver a chosen email address or a failure message.
 */
package com.bravevia.solution.listeners;

public interface OnEmailVerificationListener {
    
    void onEmailChoose(String email);
    
    void onFailed(String message);
}
