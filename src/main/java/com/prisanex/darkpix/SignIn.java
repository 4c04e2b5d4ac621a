/*
 * Signs the user in with a Google account, turns it into a Firebase session and registers the
 * account with the app's server before opening MainActivity. signIn launches the Google sign-in
 * intent, and onActivityResult passes the returned ID token to firebaseAuthWithGoogle. On success,
 * that method copies name, email and uid into fields and calls registerUser, which posts them with
 * the pro flag and order id. handleRegisterResponse reads the JSON reply, saves the "login"
 * preference on success or signs out of Firebase on failure, then opens MainActivity and closes
 * this task's activities. onStart skips the screen when a Firebase user already exists, and the
 * skip button marks login done without signing in.
 */
package com.prisanex.darkpix;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignIn extends AppCompatActivity {

    /**
     * Tags the sign-in intent so onActivityResult can pick out its result; signIn and
     * onActivityResult both read this field, so they stay in step.
     */
    private int signInRequestCode = 24;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private Button skipButton;
    FirebaseUser user;
    /**
     * "1" or "0", set in onCreate from AppFile.isPro and sent unchanged by registerUser.
     */
    String pro;
    private SignInButton signInButton;
    private FirebaseAuth firebaseAuth;
    Boolean error;
    /**
     * name, email and uid are filled by firebaseAuthWithGoogle before registerUser; getParams
     * reads these fields, not the user object.
     */
    String name;
    String email;
    String uid;
    private GoogleSignInClient googleSignInClient;
    ProgressDialog progressDialog;
    RequestQueue requestQueue;
    String registerUrl = AppFile.apiUrl+"jregister.php";
    private ProgressBar progressBar;

    /**
     * Exchanges a Google ID token for a Firebase credential and signs in. The listener is bound to
     * this activity, so it is removed if the activity stops before the task completes.
     */
    private void firebaseAuthWithGoogle(String idToken) {
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {

                            user = firebaseAuth.getCurrentUser();
                            name = user.getDisplayName();
                            email = user.getEmail();
                            uid = user.getUid();

                            registerUser();

                        }
                        else {
                            Toast.makeText(getApplicationContext(),"Google Signin Error",Toast.LENGTH_SHORT).show();                        }
                    }
                });
    }

    /**
     * Shows an indeterminate progress bar and posts the account fields, pro, AppFile.orderId and
     * AppFile.apiKey to registerUrl. Both listeners hide the bar; a reply that is not valid JSON
     * is only logged, so the user stays here with no message.
     */
    public void registerUser(){
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        Request<String> req = new StringRequest(Request.Method.POST, registerUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            handleRegisterResponse(jsonObject);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(SignIn.this,error.toString(),Toast.LENGTH_LONG).show();
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("name",name);
                map.put("email",email);
                map.put("uid",uid);
                map.put("pro",pro);
                map.put("orderid",AppFile.orderId);
                map.put("key",AppFile.apiKey);
                return map;
            }
        };
        // 30000 ms initial timeout and one retry; the retry timeout grows by 30000 × 1.0 to 60000
        // ms.
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(req);
    }

    /**
     * Expects a boolean "error". If it is missing, getBoolean throws and the catch only logs, so
     * no navigation happens. False saves "login"; true signs out of Firebase and reads
     * "error_msg", which must also be present or the same catch applies before navigation. Both
     * paths open MainActivity.
     */
    public void handleRegisterResponse(JSONObject jsonObject){
        try {
            error = jsonObject.getBoolean("error");
            if(!error){
                preferencesEditor.putBoolean("login",true);
                preferencesEditor.apply();
                Toast.makeText(getApplicationContext(),"Signin Success!",Toast.LENGTH_LONG).show();
                Intent homeIntent = new Intent(SignIn.this,MainActivity.class);
                startActivity(homeIntent);
                overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
            }else{
                firebaseAuth.signOut();
                String errorMsg = jsonObject.getString("error_msg");
                Toast.makeText(getApplicationContext(),"Unable to Signin",Toast.LENGTH_LONG).show();
                Intent homeIntent = new Intent(SignIn.this,MainActivity.class);
                startActivity(homeIntent);
                overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
            }
            // finishAffinity closes this activity and those below it in the task, so back from
            // MainActivity does not return to sign-in.
            SignIn.this.finishAffinity();
        }catch (JSONException e){
            e.printStackTrace();
        }
    }


    public void signIn(){
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // The chosen account comes back in onActivityResult under this request code.
        startActivityForResult(signInIntent, signInRequestCode );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == signInRequestCode) {
            // getResult throws ApiException when sign-in failed or was canceled; the catch shows a
            // toast and leaves the user on this screen.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account.getIdToken());
            } catch (ApiException e) {
                Toast.makeText(this,"Hello"+task,Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_LAYOUT_NO_LIMITS lets the window draw past the screen decorations; it is applied
        // only on API 19 and above.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        setContentView(R.layout.activity_sign_in);
        // One queue serves this screen's requests and is stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(this);
        progressBar = findViewById(R.id.progress);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferencesEditor = preferences.edit();
        // The flag is read once here, so a later change to AppFile.isPro does not affect a
        // registration started from this screen.
        if(AppFile.isPro){
            pro = "1";
        }else{
            pro = "0";
        }

        firebaseAuth = FirebaseAuth.getInstance();
        signInButton = findViewById(R.id.signIn);
        signInButton.setSize(SignInButton.SIZE_WIDE);
        skipButton = findViewById(R.id.skip);

        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        // Requesting an ID token with the web client id gives firebaseAuthWithGoogle a token it
        // can turn into a Firebase credential.
        builder.requestIdToken(getString(R.string.default_web_client_id));
        builder.requestEmail();
        GoogleSignInOptions gso = builder.build();

        googleSignInClient = GoogleSignIn.getClient(this,gso);

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping stores the same "login" flag as a successful registration, without
                // creating any Firebase session.
                preferencesEditor.putBoolean("login",true);
                preferencesEditor.apply();
                Intent skipIntent = new Intent(SignIn.this,MainActivity.class);
                startActivity(skipIntent);
                overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                SignIn.this.finishAffinity();

            }
        });

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers when the screen is destroyed, so requests still queued are
        // not processed further.
        requestQueue.stop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Check if user is signed in (non-null) and update UI accordingly.
        user = firebaseAuth.getCurrentUser();
        // onStart also runs right after onCreate, so a user already signed in to Firebase is sent
        // straight to MainActivity, and finish() drops this screen from the back stack.
        if(user != null ){
            Intent mainIntent = new Intent(SignIn.this,MainActivity.class);
            startActivity(mainIntent);
            finish();
        }
    }
}
