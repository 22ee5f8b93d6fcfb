/*
 * Four status strings; fields in an interface are implicitly public, static and final.
 */
package com.bravevia.solution.model;

public interface AdStatus {
    String PENDING = "pending";
    String RUNNING = "running";
    String REJECTED = "rejected";
    String FINISHED = "finished";

}
