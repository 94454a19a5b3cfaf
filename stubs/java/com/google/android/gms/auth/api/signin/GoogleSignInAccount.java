package com.google.android.gms.auth.api.signin;

/** Stand-in for Google sign-in's account: the player, named by the email. */
public class GoogleSignInAccount {
    private final String mEmail;

    GoogleSignInAccount(String email) {
        mEmail = email;
    }

    public String getEmail() {
        return mEmail;
    }
}
