// Stand-in for Firebase Auth's sign-in result; the app only receives it.
package com.google.firebase.auth;

public interface AuthResult {
}
