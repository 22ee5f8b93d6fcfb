/*
 * Two string constants, LOGIN and SING_UP; fields in an interface are implicitly static and final.
 */
package com.bravevia.solution.model;

public interface RequestType {
    String LOGIN="login";
    String SING_UP="singup";
}
