/*
 * Carries the spin and scratch-card state that getGame and onSpinOrScratch return: lock flags,
 * counts and unlock times. Gson sets the fields by name, so a key absent from the JSON leaves a
 * flag false and a count or time at 0. Because it is Serializable, the object can go into a
 * Bundle.
 */
package com.bravevia.solution.model;

import java.io.Serializable;

public class Game implements Serializable {

    boolean spinLocked;
    boolean scratchLocked;
    long scratchCardUnlockTime;
    long rewardUnlockTime;
    long spinUnlockTime;

    /**
     * The counts are int, so a JSON value outside int range or with a fraction makes Gson's parse
     * fail.
     */
    int spinCount;
    int scratchCardCount;

    public boolean isSpinLocked() {
        return spinLocked;
    }

    public long getScratchCardUnlockTime() {
        return scratchCardUnlockTime;
    }

    public void setScratchCardUnlockTime(long scratchCardUnlockTime) {
        this.scratchCardUnlockTime = scratchCardUnlockTime;
    }

    public long getSpinUnlockTime() {
        return spinUnlockTime;
    }
    
    public void setSpinUnlockTime(long spinUnlockTime) {
        this.spinUnlockTime = spinUnlockTime;
    }
    
    public int getSpinCount() {
        return spinCount;
    }
    
    public void setSpinCount(int spinCount) {
        this.spinCount = spinCount;
    }
    
    public int getScratchCardCount() {
        return scratchCardCount;
    }
    
    public void setScratchCardCount(int scratchCardCount) {
        this.scratchCardCount = scratchCardCount;
    }
    
    public void setSpinLocked(boolean spinLocked) {
        this.spinLocked = spinLocked;
    }
    
    public boolean isScratchLocked() {
        return scratchLocked;
    }
    
    public void setScratchLocked(boolean scratchLocked) {
        this.scratchLocked = scratchLocked;
    }
    
    public long getRewardUnlockTime() {
        return rewardUnlockTime;
    }
    
    public void setRewardUnlockTime(long rewardUnlockTime) {
        this.rewardUnlockTime = rewardUnlockTime;
    }
}
