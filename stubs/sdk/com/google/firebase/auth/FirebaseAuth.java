// Stand-in for Firebase Auth: signs in from the claims of a Google ID token (a JWT) and keeps that user for the process.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Reads the sub, email and name claims locally, with no signature check or server call, unlike
     * Firebase Auth, which has the token verified by its servers.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            String payload = credential.idToken.split("\\.")[1];
            JSONObject claims = new JSONObject(new String(Base64.decode(payload,
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), StandardCharsets.UTF_8));
            currentUser = new FirebaseUser(claims.getString("sub"), claims.getString("email"), claims.getString("name"));
            return Tasks.forResult(new AuthResult());
        } catch (Exception e) {
            return Tasks.forException(new Exception("unreadable ID token", e));
        }
    }

    public void signOut() {
        currentUser = null;
    }
}
