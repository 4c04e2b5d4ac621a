/*
 * Runs the app's main screen: it applies the saved colour theme, builds a four-tab pager under a
 * navigation drawer, and maps drawer items to other screens, sharing, sign-in and sign-out.
 * Sign-in runs from startGoogleSignIn through onActivityResult and firebaseAuthWithGoogle to
 * registerUser. handleLoginResponse then reads the server's JSON reply and relaunches the
 * activity. Users who are not pro get a banner and an interstitial once the ad SDK has
 * initialized, and this activity is the interstitial's listener, reloading it or retrying with
 * growing delays. One Volley queue, created in onCreate and stopped in onDestroy, carries both
 * server requests, whose identity fields come from the cached Firebase user or from a fresh
 * sign-in.
 */
package com.prisanex.darkpix;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, MaxAdViewAdListener {
    Resources resources;
    private FirebaseAuth firebaseAuth;
    private FirebaseUser currentUser;
    String displayName;
    String email;
    String uid;
    String proStatus;
    Boolean loginError;
    private GoogleSignInClient googleSignInClient;
    /**
     * Request code that onActivityResult matches to recognise the sign-in result; results with any
     * other code are ignored there.
     */
    private int signInRequestCode = 24;
    public static boolean isPro;
    /**
     * Both endpoints are built by appending a script name to AppFile.apiUrl, and both receive
     * form-encoded POST parameters.
     */
    String registerUrl = AppFile.apiUrl + "jregister.php";
    String updateCountUrl = AppFile.apiUrl + "jupdatecount.php";
    ProgressDialog progressDialog;
    RequestQueue requestQueue;
    private TextView userNameView;
    NavigationView navigationView;
    ImageView headerImage;
    /**
     * Both hold the default shared preferences: prefs is set in onCreate and supplies counters and
     * the theme, while defaultPrefs is set in onStart to read adCount.
     */
    SharedPreferences prefs, defaultPrefs;
    SharedPreferences.Editor prefsEditor;
    String theme;
    View headerView;
    private MaxInterstitialAd interstitialAd;
    private MaxAdView bannerAd;
    /**
     * Pixel height set by setupBannerAd and applied as the bottom margin of the content layout
     * only once a banner has loaded.
     */
    int bannerMarginPx;
    RelativeLayout.LayoutParams adLayoutParams;
    RelativeLayout adContainer;
    /**
     * Counts consecutive interstitial load failures to size the retry delay; a successful load
     * resets it to zero.
     */
    private int adLoadRetries;
    int adCount = 0;

    /**
     * interstitialLoaded is set by onAdLoaded and gates showing in onStart; adDisplayed is set by
     * onAdDisplayed and cleared in onStart after a new load is requested.
     */
    boolean interstitialLoaded = false;
    boolean adDisplayed = false;

    /**
     * Exchanges a Google ID token for a Firebase credential. On success it copies the user's name,
     * email, uid and the current pro flag into the fields that registerUser's getParams reads,
     * then sends the registration. On failure it only shows a toast and registerUser is not
     * called.
     */
    private void firebaseAuthWithGoogle(final String idToken) {

        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {

                        if (task.isSuccessful()) {

                            currentUser = firebaseAuth.getCurrentUser();
                            displayName = currentUser.getDisplayName();
                            email = currentUser.getEmail();
                            uid = currentUser.getUid();
                            proStatus = AppFile.isPro ? "1" : "0";

                            // registerUser shows progressDialog, which is created only in
                            // startGoogleSignIn, so this call relies on that method having run
                            // earlier in the same flow.
                            registerUser();

                        } else {
                            Toast.makeText(getApplicationContext(), "gSIGN eRROR", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * Creates the non-cancelable progress dialog that registerUser later shows. It then builds
     * sign-in options that ask for an ID token for the web client id and for the email, and
     * launches the sign-in screen. Its result comes back in onActivityResult under
     * signInRequestCode.
     */
    private void startGoogleSignIn() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        // The ID token is required because firebaseAuthWithGoogle builds the Firebase credential
        // from it; without this request the account would carry no token.
        builder.requestIdToken(getString(R.string.default_web_client_id));
        builder.requestEmail();

        GoogleSignInOptions googleSignInOptions = builder.build();

        googleSignInClient = GoogleSignIn.getClient(this, googleSignInOptions);
        Intent intent = googleSignInClient.getSignInIntent();
        startActivityForResult(intent, signInRequestCode);

    }


    /**
     * Dispatches on the menu item id. Each branch starts a screen or an outside intent, and the
     * sign-in item toggles between signing out and starting sign-in. Every path closes the drawer
     * and returns true to mark the selection handled.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.nav_rate) {

            String app_package_name = getPackageName();
            try {
                // Tries the store app's market scheme first; if no activity can handle it,
                // ActivityNotFoundException falls through to the web page for the same package.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app_package_name)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app_package_name)));
            }

        } else if (id == R.id.nav_share)

        {
            String app_package_name = getPackageName();
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            // Appends the package name so the shared store link always points at this app,
            // whatever its build id.
            sharingIntent.putExtra(Intent.EXTRA_TEXT, " \uD83D\uDD25  Get amazing wallpapers from this app \uD83D\uDD25 https://play.google.com/store/apps/details?id=" + app_package_name);
            sharingIntent.setType("text/plain");
            Intent shareIntent = Intent.createChooser(sharingIntent, "Share Via:");
            startActivity(shareIntent);

        } else if (id == R.id.nav_setting) {

            Intent intentOpenSettings = new Intent(this, settingsActivity.class);
            startActivity(intentOpenSettings);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        } else if (id == R.id.nav_disclaimer) {

            Intent intentOpenDisclaimer = new Intent(this, disclaimer.class);
            startActivity(intentOpenDisclaimer);

        } else if (id == R.id.nav_privacyPolicy) {
            // Opens the policy page through a chooser; if nothing can open it, the exception is
            // only printed.
            try {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://wallpapers.example/DarkPix/Terms/privacy_policy.html"));
                startActivity(Intent.createChooser(intent, "Open with"));

            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        } else if (id == R.id.nav_gopro) {

            Intent intentOpenPro = new Intent(this, ProPurchase.class);
            startActivity(intentOpenPro);

        } else if (id == R.id.nav_coffee) {

            Intent intentOpenCoffee = new Intent(this, DeveloperCoffe.class);
            startActivity(intentOpenCoffee);

        } else if (id == R.id.signIn) {

            // A non-null currentUser means the item currently reads "Sign Out", so this signs out
            // and resets the title and greeting. Nulling the field makes the next tap start
            // sign-in again; the sign-in outcome arrives later through onActivityResult.
            if (currentUser != null) {
                firebaseAuth.signOut();
                item.setTitle("Sign In");
                userNameView.setText("Hello User !");
                currentUser = null;
            } else {
                startGoogleSignIn();
            }
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Shows the progress dialog and POSTs the identity fields plus the API key to registerUrl. A
     * reply dismisses the dialog and passes the parsed JSON to handleLoginResponse; a reply that
     * is not JSON is only printed. A network error dismisses the dialog and toasts the error text.
     */
    public void registerUser() {

        progressDialog.setMessage("Registering User...!");
        progressDialog.show();

        Request<String> strReq = new StringRequest(Request.Method.POST, registerUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    handleLoginResponse(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                Toast.makeText(MainActivity.this, error.toString(), Toast.LENGTH_LONG).show();

            }
        }) {

            // Volley calls getParams when it builds the request body, so the values sent are
            // whatever the fields hold at that moment.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("name", displayName);
                params.put("email", email);
                params.put("uid", uid);
                params.put("pro", proStatus);
                params.put("key", AppFile.apiKey);
                return params;
            }

        };
        // Timeout of 30000 ms with one retry and a backoff multiplier of 1.0, so the retry also
        // waits 30 s; the worst case is about 60 s before the error listener runs.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(strReq);
    }

    /**
     * POSTs the stored usage counters together with email, uid, pro flag and API key to
     * updateCountUrl. onCreate calls it only when a Firebase user is already signed in. A network
     * error shows a toast with the error text.
     */
    public void updateUserCount() {

        Request<String> strReq = new StringRequest(Request.Method.POST, updateCountUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {

                    JSONObject jsonObject = new JSONObject(response);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(MainActivity.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // Read again when the request builds its body, so it reflects AppFile.isPro at
                // send time rather than at enqueue time.
                proStatus = AppFile.isPro ? "1" : "0";

                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("uid", uid);

                // Keys that were never stored default to 1 for the set and open counts and to 0
                // for promo clicks.
                params.put("setcount", String.valueOf(prefs.getInt("setCount", 1)));
                params.put("opencount", String.valueOf(prefs.getInt("openCount", 1)));
                params.put("promoclick", String.valueOf(prefs.getInt("promoclick", 0)));

                params.put("pro", proStatus);
                params.put("key", AppFile.apiKey);
                return params;
            }

        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(strReq);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resources = getResources();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        // The theme must be chosen before setContentView below for its style to apply. The key
        // "color" defaults to "black", and any value other than the three handled keeps the
        // manifest theme.
        theme = prefs.getString("color", "black");

        if (theme.equals("grey")) {
            setTheme(R.style.AppTheme_NoActionBar);
            // setNavigationBarColor exists only from API 21, hence the version guard in every
            // branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.setNavigationBarColor(resources.getColor(R.color.colorPrimary));
            }
        } else if (theme.equals("blue")) {
            setTheme(R.style.AppThemeBlue_main);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.setNavigationBarColor(resources.getColor(R.color.colorPrimaryBlue));
            }
        } else if (theme.equals("black")) {
            setTheme(R.style.AppThemeBlack_main);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.setNavigationBarColor(resources.getColor(R.color.colorPrimaryBlack));
            }
        }

        setContentView(R.layout.activity_main);
        // One queue serves this screen's requests and is stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(this);

        firebaseAuth = FirebaseAuth.getInstance();
        currentUser = firebaseAuth.getCurrentUser();
        AppLovinSdk.getInstance(this).setMediationProvider("max");
        // Ads are created only inside the SDK-initialized callback and only for non-pro users, so
        // for pro users interstitialAd stays null.
        AppLovinSdk.initializeSdk(this, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // AppLovin SDK is initialized, start loading ads
                if (!(AppFile.isPro)) {

                    setupBannerAd();
                    setupInterstitialAd();
                }
            }
        });

        navigationView = findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();
        headerView = navigationView.getHeaderView(0);
        headerImage = headerView.findViewById(R.id.previewFavorite);
        userNameView = headerView.findViewById(R.id.userName);


        // A cached user fills email and uid before updateUserCount, because its getParams reads
        // those fields. The header greeting and the sign-in item's title are switched to the
        // signed-in state here.
        if (currentUser != null) {
            email = currentUser.getEmail();
            uid = currentUser.getUid();
            updateUserCount();
            userNameView.setText("Hi, " + currentUser.getDisplayName());
            menu.findItem(R.id.signIn).setTitle("Sign Out");
        }

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Asks for storage write permission at startup when it is not yet granted, using request
        // code 200.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
        }

        // Called for its side effect: with neither Wi-Fi nor mobile data connected it opens the
        // no_internet screen on top of this one.
        isNetworkAvailable(this);

        // The banner container starts hidden; the banner listener shows it once an ad loads.
        adContainer = findViewById(R.id.frame);
        adContainer.setVisibility(View.GONE);

        // Pro users leave the "sale" messaging topic, lose the go-pro menu item and get a
        // different header image. Others join the topic and, while a sale is active, are sent to
        // OfferActivity with the offer as the "sale" extra.
        if (AppFile.isPro) {
            proStatus = "1";
            FirebaseMessaging.getInstance().unsubscribeFromTopic("sale");
            Log.d("adfree", "check");
            menu.findItem(R.id.nav_gopro).setVisible(false);
            headerImage.setImageResource(R.drawable.navp);
        } else {

            proStatus = "0";
            if (AppFile.saleActive) {
                Intent intent = new Intent(getApplicationContext(), OfferActivity.class);
                intent.putExtra("sale", AppFile.saleOffer);
                startActivity(intent);
            }

            FirebaseMessaging.getInstance().subscribeToTopic("sale");
        }

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        ViewPager viewPager = findViewById(R.id.viewPager);
        // The order in which fragments are added fixes tab positions 0 to 3, which onTabSelected
        // and the icon calls below rely on.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(new CategoriesFragment(), "");
        adapter.addFragment(new ExploreFragment(), "");
        adapter.addFragment(new PopularFragment(), "");
        adapter.addFragment(new FavoritesFragment(), "");

        // A limit of 4 with four pages keeps every page alive when switching tabs. The pager opens
        // on position 1, which matches the initial "EXPLORE" title.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(1);
        toolbarTitle.setText("EXPLORE");
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_collections_2);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_explore_24dp);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_fire_24dp);
        tabLayout.getTabAt(3).setIcon(R.drawable.ic_favorite_24dp);


        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getIcon().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                int tabIconColor = Color.parseColor("#ffffff");

                int tabPosition = tab.getPosition();
                if (tabPosition == 3) {

                    toolbarTitle.setText("FAVORITES");

                } else if (tabPosition == 1) {

                    toolbarTitle.setText("EXPLORE");

                } else if (tabPosition == 2) {

                    toolbarTitle.setText("TRENDING");

                } else if (tabPosition == 0) {

                    toolbarTitle.setText("COLLECTIONS");

                }
                tab.getIcon().setColorFilter(tabIconColor, PorterDuff.Mode.SRC_IN);
            }
        });
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's navigation button; syncState makes the indicator match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (settingsActivity.restartRequired) {
            finish();
            startActivity(getIntent());
            settingsActivity.restartRequired = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        adCount = defaultPrefs.getInt("adCount", 0);
        if ((adCount == 2 || adCount % 5 == 0) & interstitialLoaded) {
            Log.d("kozhi", "hurray");
            if (interstitialAd.isReady()) {
                interstitialAd.showAd();
            }
        }

        // After an ad has been shown, the next one is requested when the screen starts again; load
        // exceptions are caught and printed.
        if (adDisplayed) {
            try {
                interstitialAd.loadAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
            adDisplayed = false;
        }
    }


    /**
     * Checks only the Wi-Fi and mobile network entries. It returns true when either is connected;
     * otherwise it opens the no_internet screen and returns false.
     */
    public boolean isNetworkAvailable(Context context) {

        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        final NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if ((wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected())) {

            return true;

        } else {

            startActivity(new Intent(MainActivity.this, no_internet.class));
            return false;

        }
    }

    /**
     * Handles only the sign-in result. getResult throws ApiException when sign-in failed or was
     * cancelled, which shows a toast. Success forwards the account's ID token to Firebase.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == signInRequestCode) {

            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);

                firebaseAuthWithGoogle(account.getIdToken());
            } catch (ApiException e) {
                Toast.makeText(MainActivity.this, "Hello" + task, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads the boolean "error" from the server's reply. false stores login=true and toasts
     * success; true signs out of Firebase. In both cases it starts a fresh MainActivity and
     * finishes this one, so onCreate reruns with the new auth state. A reply without "error"
     * throws JSONException, which is only printed, and nothing restarts.
     */
    public void handleLoginResponse(JSONObject response) {

        try {
            loginError = response.getBoolean("error");
            if (!loginError) {
                prefsEditor.putBoolean("login", true);
                prefsEditor.apply();
                Toast.makeText(getApplicationContext(), "Signin Success!", Toast.LENGTH_LONG).show();
                startActivity(new Intent(MainActivity.this, MainActivity.class));

            } else {
                firebaseAuth.signOut();
                String errorMsg = response.getString("error_msg");
                Toast.makeText(getApplicationContext(), "Unable to Signin", Toast.LENGTH_LONG).show();
                startActivity(new Intent(MainActivity.this, MainActivity.class));
            }
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        Log.d("inter23", "Loaded");
        interstitialLoaded = true;
        adLoadRetries = 0;
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        adDisplayed = true;
    }

    @Override
    public void onAdHidden(MaxAd ad) {

        interstitialAd.loadAd();
    }

    @Override
    public void onAdClicked(MaxAd ad) {

    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {

        Log.d("inter23", "failed");
        // Interstitial ad failed to load: retry with an exponentially growing delay, capped at 64 seconds.
        adLoadRetries++;
        // For example, the first failure waits 2 s, the third 8 s, and the sixth and every later
        // one 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, adLoadRetries)));

        // The Handler is bound to the calling thread's looper, and the retry runs there after the
        // delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                interstitialAd.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdExpanded(MaxAd ad) {

    }

    @Override
    public void onAdCollapsed(MaxAd ad) {

    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Log.d("inter23", "displayFailed");
        interstitialAd.loadAd();
    }

    void setupBannerAd() {

        // DP to PX conversion
        bannerMarginPx = (int) (getApplicationContext().getResources().getDisplayMetrics().density * 54);

        // Mutates the layout params of the main content view: zero margin until a banner loads,
        // then a bottom margin so the content sits above the banner.
        adLayoutParams = ((RelativeLayout.LayoutParams) findViewById(R.id.lin).getLayoutParams());

        adLayoutParams.setMargins(0, 0, 0, 0);

        bannerAd = new MaxAdView("YOUR_BANNER_AD_UNIT_ID", MainActivity.this);
        bannerAd.setListener(new MaxAdViewAdListener() {

            @Override
            public void onAdExpanded(final MaxAd ad) {
            }

            @Override
            public void onAdCollapsed(final MaxAd ad) {
            }

            @Override
            public void onAdLoaded(final MaxAd ad) {

                adContainer.setVisibility(View.VISIBLE);
                adLayoutParams.setMargins(0, 0, 0, bannerMarginPx);
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
            }

            @Override
            public void onAdHidden(final MaxAd ad) {
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {

                // On a failed load or display the margin is removed and the container hidden,
                // giving the content the full height again.
                adLayoutParams.setMargins(0, 0, 0, 0);
                adContainer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {

                adLayoutParams.setMargins(0, 0, 0, 0);
                adContainer.setVisibility(View.INVISIBLE);
            }
        });

        int height = getResources().getDimensionPixelSize(R.dimen.banner_height);

        // The banner spans the full width at the banner_height dimension and is anchored to the
        // bottom of the window's content frame, overlaying whatever lies there.
        bannerAd.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
        ((ViewGroup) findViewById(android.R.id.content)).addView(bannerAd);
        bannerAd.loadAd();
    }

    void setupInterstitialAd() {

        Log.d("inter23", "called");

        interstitialAd = new MaxInterstitialAd("YOUR_INTERSTITIAL_AD_UNIT_ID", MainActivity.this);
        interstitialAd.setListener(MainActivity.this);
        interstitialAd.loadAd();
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.back1, R.anim.back2);

        }
    }
}
