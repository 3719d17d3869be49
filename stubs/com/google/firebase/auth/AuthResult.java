/* Stand-in for Firebase Auth's AuthResult (not served here): the result type of a sign-in task.
 * The app reads the user from FirebaseAuth.getCurrentUser(), so this carries nothing. */
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
