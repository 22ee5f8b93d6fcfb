package com.bravevia.solution.model;

/**
 * The /login answer: a User, with a null _id when no account exists for the login id yet.
 */
public class UserResponse extends User {
}
