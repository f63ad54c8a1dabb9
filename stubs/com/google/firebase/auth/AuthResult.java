// Stand-in for Firebase Authentication (a sign-in service, not served by any registry):
// the result of a sign-in.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
