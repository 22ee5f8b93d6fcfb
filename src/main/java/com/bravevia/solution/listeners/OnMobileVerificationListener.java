/*
 * Callbacks for a code being sent, success with a uuid, failure, or resend.
 */
package com.bravevia.solution.listeners;

public interface OnMobileVerificationListener {
    
    void onCodeSent(int code);
    
    void onSuccess(String uuid);
    
    void onFailed(String message);
    
    void onResend();
}
