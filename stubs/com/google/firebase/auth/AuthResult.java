// Stand-in for Firebase sign-in: the result of a sign-in, which the app only waits for.
package com.google.firebase.auth;

public interface AuthResult {
}
