/*
 * Runs the launch screen. Several start-up checks run side by side: an upgrade check against a
 * server, a lookup of in-app purchases through the billing client, ad unit ids from Remote Config,
 * notification topic settings and a promotion request. Then MainActivity opens. Two 800 ms timers
 * and the reply from the pro-status server check can each start MainActivity; they read and set
 * the shared flags adFreeReady and mainOpened to decide whether to do so. An acknowledged,
 * signature-checked "adfree" purchase marks the user pro and recreates the activity, while other
 * purchase states or a failed signature check fall back to the server check. Results land in
 * static fields of AppFile for later screens.
 */
package com.prisanex.darkpix;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the billing client's purchase listener in onCreate, so results of purchase flows
 * arrive in onPurchasesUpdated.
 */
public class splashScreen extends AppCompatActivity implements PurchasesUpdatedListener {

    private FirebaseAuth firebaseAuth;
    FirebaseUser currentUser;
    /**
     * Signed-in user's email and uid, or the placeholders "email" and "uid" for a guest; both are
     * posted to the pro-check and promotion servers.
     */
    String userEmail, userId;
    /**
     * Set when an acknowledged adfree purchase is found, or when billing setup fails with no
     * signed-in user; the timers then open MainActivity without waiting for a server reply.
     */
    boolean adFreeReady;
    /**
     * Set by handleVerifyResponse or a timer just before it opens MainActivity. The other paths
     * skip their own start when it is true, so the screen is not opened twice.
     */
    boolean mainOpened;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Ad unit ids read from Remote Config and copied into AppFile.
     */
    String nativeAdId, interstitialAdId, downloadInterstitialAdId, nativeBannerAdId, previewNativeAdId;

    String checkProUrl = AppFile.apiUrl + "jcheckpro.php";
    String promoteUrl = AppFile.apiUrl + "jpromote.php";
    /**
     * Posted as the version field of the upgrade check; the server's reply decides whether this
     * build must upgrade.
     */
    String appVersion = "LL2";
    String upgradeUrl = AppFile.upgradeBaseUrl + "upgrade.php";
    /**
     * termsAccepted picks between the terms screen and MainActivity in the first timer; the two
     * notification flags mirror stored settings and drive the topic subscriptions.
     */
    boolean termsAccepted, notificationOneEnabled, notificationTwoEnabled;
    SharedPreferences preferences;
    Intent launchIntent, saleIntent;
    String rateValue;
    Boolean hasMessage;
    String proValue;

    private BillingClient billingClient;

    SharedPreferences.Editor prefsEditor;
    SharedPreferences defaultPreferences;

    /**
     * Looks up owned in-app purchases, connecting the billing client first when it is not ready. A
     * non-empty list goes to processPurchases. An empty or null list starts the server check for a
     * signed-in user and does nothing for a guest, so the timers then open MainActivity.
     */
    private void checkInAppPurchases() {
        if (billingClient.isReady()) {
            billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                    if (purchases != null && purchases.size() > 0) {
                        Log.d("morven1", "apsel");
                        processPurchases(purchases);
                    } else {
                        Log.d("morven", "apsel");
                        if (currentUser != null) {
                            verifyUserWithServer();
                        }
                    }
                }
            });
        } else {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Response code 0 is BillingResponseCode.OK; any other code means setup
                    // failed.
                    if (billingResult.getResponseCode() == 0) {
                        billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                                if (purchases != null && purchases.size() > 0) {
                                    Log.d("morven1", "apsel");
                                    processPurchases(purchases);
                                } else {
                                    Log.d("morven", "apsel");
                                    if (currentUser != null) {
                                        verifyUserWithServer();
                                    }
                                }
                            }
                        });
                    } else {
                        // With billing unavailable, a signed-in user is still checked by the
                        // server, while a guest gets adFreeReady so the first timer opens
                        // MainActivity at 800 ms.
                        if (currentUser != null) {
                            verifyUserWithServer();
                        } else {
                            adFreeReady = true;
                        }
                        Toast.makeText(getApplicationContext(), "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Each disconnect calls this method again, which starts a fresh connection
                    // because the client is no longer ready.
                    checkInAppPurchases();
                }
            });
        }

    }

    /**
     * The getString calls run right after the fetch is started, not in its listener, so they read
     * whatever values are active at that moment; a successful fetch is activated and serves later
     * reads.
     */
    private void fetchRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();

        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        remoteConfig.fetch().addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                remoteConfig.activate();
            }
        });

        nativeAdId = remoteConfig.getString("native");
        nativeBannerAdId = remoteConfig.getString("natbanner");
        previewNativeAdId = remoteConfig.getString("previewnat");
        interstitialAdId = remoteConfig.getString("interstitial");
        downloadInterstitialAdId = remoteConfig.getString("downinterstitial");

        // Copied into AppFile statics so other screens can read the ad ids after this activity is
        // gone.
        AppFile.nativeAdId = nativeAdId;
        AppFile.nativeBannerAdId = nativeBannerAdId;
        AppFile.previewNativeAdId = previewNativeAdId;
        AppFile.interstitialAdId = interstitialAdId;
        AppFile.downloadInterstitialAdId = downloadInterstitialAdId;
    }

    /**
     * Checks the purchase's signed JSON against its signature with the license key. An IOException
     * counts as a failed check, which processPurchases answers by asking the server instead.
     */
    private boolean verifyPurchase(String sku, String token) {
        try {
            return SignatureVerifier.verifyPurchase(AppFile.licenseKey, sku, token);
        } catch (IOException ioe) {
            return false;
        }
    }

    /**
     * ITEM_ALREADY_OWNED re-queries owned purchases so the existing adfree purchase still goes
     * through processPurchases; a cancel or any other error only shows a toast.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            processPurchases(purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                    // A null list is skipped; an empty list passes through processPurchases with
                    // no effect.
                    if (purchases != null) {
                        processPurchases(purchases);
                    }
                }
            });
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(getApplicationContext(), "Purchase Canceled", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Opens MainActivity once a reply parses, whatever "msg" holds, unless a timer opened it first.
     * A network error or unparsable reply opens nothing here, and the timer path takes over.
     */
    public void verifyUserWithServer() {

        // request method 1 is POST
        Request<String> stringRequest = new StringRequest(1,
                checkProUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonobject = new JSONObject(response);
                            Log.d("morven", response);
                            handleVerifyResponse(jsonobject);
                        } catch (JSONException error) {
                            error.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("morven", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as POST form fields: the email and uid, which are placeholders for a guest,
                // plus the API key.
                Map<String, String> params = new HashMap<>();
                params.put("email", userEmail);
                params.put("uid", userId);
                params.put("key", AppFile.apiKey);
                return params;
            }
        };
        // A 30 s timeout, one retry and a backoff multiplier of 1.0: an unreachable server costs
        // up to two 30 s attempts, about 60 s, before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                1,
                1.0f));
        Volley.newRequestQueue(this).add(stringRequest);

    }


    /**
     * Posts the same fields as the pro check to the promotion endpoint and hands a parsed reply to
     * parsePromoResponse. Network errors are ignored and an unparsable reply is only printed, so
     * AppFile's promo fields stay as they were.
     */
    public void requestPromotion() {
        Request<String> stringRequest = new StringRequest(Request.Method.POST,
                promoteUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonobject = new JSONObject(response);
                            parsePromoResponse(jsonobject);
                        } catch (JSONException error) {
                            error.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", userEmail);
                params.put("uid", userId);
                params.put("key", AppFile.apiKey);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                1,
                1.0f));
        Volley.newRequestQueue(this).add(stringRequest);

    }

    /**
     * Posts the API key and appVersion to the upgrade endpoint. Only a parsed reply with
     * "appupgrade" true has an effect, through handleUpgradeResponse. It is queued first in
     * onCreate but runs asynchronously, so the other start-up work goes on while it is pending.
     */
    public void checkAppUpgrade() {
        Log.d("tobias", "keys222");
        Request<String> stringRequest = new StringRequest(Request.Method.POST, upgradeUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("tobias", "keys333w" + response);
                        try {
                            JSONObject jsonobject = new JSONObject(response);
                            handleUpgradeResponse(jsonobject);
                        } catch (JSONException error) {
                            error.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("tobias", "errrrr");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", AppFile.apiKey);
                params.put("version", appVersion);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                1,
                1.0f));
        Volley.newRequestQueue(this).add(stringRequest);
    }

    public void prepareAds() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.activity_splash_screen);
        // enablePendingPurchases and the listener must be set on the builder before build(); the
        // client must exist before checkInAppPurchases runs below.
        BillingClient.Builder builderN = BillingClient.newBuilder(this);
        builderN.enablePendingPurchases();
        builderN.setListener(this);
        billingClient = builderN.build();

        firebaseAuth = FirebaseAuth.getInstance();
        currentUser = firebaseAuth.getCurrentUser();

        // Guests still get non-null strings, so the request params never hold null.
        if (currentUser != null) {
            userEmail = currentUser.getEmail();
            userId = currentUser.getUid();
        } else {
            userEmail = "email";
            userId = "uid";
        }
        // Reset on every onCreate, including the runs caused by recreate(), so each instance
        // starts with no decision made.
        adFreeReady = false;
        mainOpened = false;
        checkAppUpgrade();
        checkInAppPurchases();
        prepareAds();
        fetchRemoteConfig();
        AudienceNetworkAds.initialize(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(splashScreen.this);
        preferences.edit();
        preferences.getBoolean("login", false);
        termsAccepted = true;
        // Both settings default to true, so a fresh install subscribes to both topics.
        notificationOneEnabled = preferences.getBoolean("Notification1", true);
        notificationTwoEnabled = preferences.getBoolean("Notification2", true);
        if (notificationOneEnabled) {
            FirebaseMessaging.getInstance().subscribeToTopic("a");
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("a");
        }
        if (notificationTwoEnabled) {
            FirebaseMessaging.getInstance().subscribeToTopic("b");
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("b");
        }
        // The token is only logged; a failed task returns without doing anything.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {

                            return;
                        }
                        String token = task.getResult();
                        Log.d("peace", token);
                    }
                });
        requestPromotion();
        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = defaultPreferences.edit();
        // Resets the stored ad counter to 1 on every launch of this screen.
        prefsEditor.putInt("adCount", 1);
        prefsEditor.apply();
        saleIntent = getIntent();
        // A "sale" extra turns the sale on with its value parsed as an int; for example "30" gives
        // saleOffer 30, and a non-numeric value throws NumberFormatException here. The extra is
        // removed because recreate() keeps the same intent and would otherwise apply it again.
        if (saleIntent.hasExtra("sale")) {
            String saleValue = saleIntent.getStringExtra("sale");
            AppFile.saleActive = true;
            AppFile.saleOffer = Integer.parseInt(saleValue);
            getIntent().removeExtra("sale");
        }

        // First timer, 800 ms after onCreate. If adFreeReady is set, it opens MainActivity at
        // once. Otherwise, unless the server reply already opened it, it schedules the second
        // check in openMainAfterDelay. Example: a guest with no purchases reaches
        // openMainAfterDelay at 800 ms, and MainActivity opens at about 1600 ms.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!termsAccepted) {
                    startActivity(new Intent(getApplicationContext(), Terms.class));
                    overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                    finishAffinity();
                } else if (adFreeReady) {
                    mainOpened = true;
                    startActivity(new Intent(splashScreen.this, MainActivity.class));
                    overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                    finishAffinity();

                } else if (!mainOpened) {
                    openMainAfterDelay();
                }


            }
        }, 800);

    }

    /**
     * Handles the "rate" and "pro" extras of the launch intent each time the activity becomes
     * visible. Each extra is removed after use so a later onStart does not repeat it; when both
     * are present, only "rate" is handled on this pass.
     */
    @Override
    protected void onStart() {
        super.onStart();
        launchIntent = getIntent();
        rateValue = launchIntent.getStringExtra("rate");
        if (launchIntent.hasExtra("rate")) {
            if (rateValue.equals("yes")) {
                final String appPackageName = getPackageName();
                // The market scheme opens the store app; if no app handles it,
                // ActivityNotFoundException sends the same package to the store's web page.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
            getIntent().removeExtra("rate");
        } else if (launchIntent.hasExtra("pro")) {
            proValue = launchIntent.getStringExtra("pro");
            // For example "2" sets proCode to 2; a non-numeric value throws NumberFormatException.
            AppFile.proCode = Integer.parseInt(proValue);
            AppFile.proRequested = true;
            getIntent().removeExtra("pro");
        }
    }

    /**
     * Only purchases whose SKUs include "adfree" are acted on. A PURCHASED one with a failed
     * signature stops the loop and asks the server. An unacknowledged one is acknowledged, and
     * acknowledgeListener recreates the activity on success. An acknowledged one marks the user
     * pro and recreates the activity. PENDING and UNSPECIFIED_STATE fall back to the server check
     * and let the loop continue.
     */
    void processPurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {

            if (purchase.getSkus().contains("adfree") && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
                    verifyUserWithServer();
                    return;
                } else if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                    builder.setPurchaseToken(purchase.getPurchaseToken());
                    AcknowledgePurchaseParams params = builder.build();
                    billingClient.acknowledgePurchase(params, acknowledgeListener);
                } else {
                    // AppFile.isPro is a static field, so it outlives the recreate() below, even
                    // though onCreate resets adFreeReady.
                    AppFile.isPro = true;
                    adFreeReady = true;
                    try  {
                        AppFile.orderId = purchase.getOrderId();
                        // An empty order id is stored as "coupon"; any exception while reading or
                        // comparing it is swallowed, so the pro status set above stands.
                        if (AppFile.orderId.equals("")) {
                            AppFile.orderId = "coupon";
                        }
                        Log.d("purrrx", purchase.toString());
                    } catch (Exception e) {

                    }
                    // Restarts the activity with the same intent, running onCreate again, which
                    // queries purchases afresh.
                    recreate();
                }

            } else if (purchase.getSkus().contains("adfree") && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                verifyUserWithServer();
            } else if (purchase.getSkus().contains("adfree") && purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                verifyUserWithServer();
            }
        }
    }

    /**
     * Second timer: 800 ms later it opens MainActivity unless mainOpened is already set.
     * adFreeReady only picks which branch does so, because both open it.
     */
    public void openMainAfterDelay() {
        new Handler().postDelayed(new Runnable() {
            public void run() {

                if (adFreeReady) {
                    mainOpened = true;
                    startActivity(new Intent(splashScreen.this, MainActivity.class));
                    overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                    finishAffinity();

                } else if (mainOpened) {
                    // MainActivity was already opened by the server check
                } else {

                    mainOpened = true;
                    startActivity(new Intent(splashScreen.this, MainActivity.class));
                    overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                    finishAffinity();


                }
            }
        }, 800);
    }

    /**
     * Recreates the activity after a successful acknowledgement, so the next purchase query finds
     * the purchase acknowledged and takes the pro branch. On failure nothing happens here, and the
     * timers open MainActivity.
     */
    AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                recreate();
            }
        }
    };

    /**
     * A true "msg" copies the promo icon and header URLs, title, description and package name into
     * AppFile. showPromo is set before the fields are read one by one, so a reply missing "title"
     * leaves showPromo true with only the icon and header filled in. A missing "msg" changes
     * nothing.
     */
    public void parsePromoResponse(JSONObject jsonobject) {
        try {

            hasMessage = jsonobject.getBoolean("msg");

            if (hasMessage) {
                AppFile.showPromo = true;
                AppFile.promoIcon = jsonobject.getString("iconurl");
                AppFile.promoHeader = jsonobject.getString("imgurl");
                AppFile.promoTitle = jsonobject.getString("title");
                AppFile.promoDescription = jsonobject.getString("desc");
                AppFile.promoPackage = jsonobject.getString("packagename");
            }
        } catch (JSONException error) {

            error.printStackTrace();
        }
    }

    /**
     * A reply without a boolean "msg" throws JSONException and opens nothing, which leaves the
     * timers in charge of starting MainActivity.
     */
    public void handleVerifyResponse(JSONObject jsonobject) {
        try {

            hasMessage = jsonobject.getBoolean("msg");

            // Both branches open MainActivity unless a timer already did; only a true "msg" marks
            // the user ad-free. mainOpened is set before the start so the pending timers skip theirs.
            if (hasMessage) {
                AppFile.isPro = true;
                if (mainOpened) return;
                mainOpened = true;
                startActivity(new Intent(this, MainActivity.class));
                overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);

            } else {
                if (mainOpened) return;
                mainOpened = true;
                startActivity(new Intent(this, MainActivity.class));
                overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
            }
            // Both early returns skip this call, so a reply that arrives after a timer-opened
            // start does not clear the task a second time.
            finishAffinity();
        } catch (JSONException error) {

            error.printStackTrace();
        }
    }

    /**
     * A true "appupgrade" opens ServerInfo, clears the task and ends the process with
     * System.exit(1), so no pending timer or network callback of this process runs afterwards. A
     * false value or a missing key lets start-up continue.
     */
    public void handleUpgradeResponse(JSONObject jsonobject) {
        try {

            boolean hasUpgrade = jsonobject.getBoolean("appupgrade");

            if (hasUpgrade) {

                // Start ServerInfo activity

                startActivity(new Intent(this, ServerInfo.class));
                overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                finishAffinity();
                System.exit(1);

            }
        } catch (JSONException error) {

            error.printStackTrace();
        }
    }


}
