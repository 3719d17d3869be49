/* Stand-in for Firebase Auth's AuthCredential (not served here): a provider id and its token. */
package com.google.firebase.auth;

public class AuthCredential {
    final String providerId;
    final String token;

    AuthCredential(String providerId, String token) {
        this.providerId = providerId;
        this.token = token;
    }
}
