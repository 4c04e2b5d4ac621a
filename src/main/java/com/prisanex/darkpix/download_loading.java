/*
 * Shows a waiting screen for one wallpaper download and reports that download to the server.
 * onCreate reads the image id and pro flag from the intent extras and posts to one of two
 * endpoints, chosen by whether the extra "act" is present. For non-pro users it also loads an
 * interstitial and a native ad and plays an intro animation promoting the pro upgrade. The
 * activity is its own interstitial listener: it reloads after a failed load, a failed display or a
 * closed ad, and shows a ready ad when the user leaves with back.
 */
package com.prisanex.darkpix;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class download_loading extends AppCompatActivity implements MaxAdViewAdListener {
    Bundle extras;
    ImageView topCloud, bottomCloud, cuteImage;
    TextView titleText,premiumText,termsText;
    Button premiumButton;
    RequestQueue requestQueue;
    String imageId, downloadUrl;
    private MaxInterstitialAd interstitialAd;
    /**
     * Counts consecutive interstitial load failures, which sets the retry delay; a successful load
     * sets it back to 0.
     */
    private int retryCount;
    private FrameLayout adsHolder;
    private MaxNativeAdLoader nativeAdLoader;
    /**
     * Holds the native ad now on screen so it can be destroyed when a newer one replaces it.
     */
    private MaxAd nativeAd;


    private void animateIntro(){
        // Moves the title up over 1.3 seconds; only when that finishes do the premium text, button
        // and image appear, with the image sliding 90 pixels to the right.
        titleText.animate().translationY(-75).setDuration(1300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                premiumText.setVisibility(View.VISIBLE);
                premiumButton.setVisibility(View.VISIBLE);
                cuteImage.setVisibility(View.VISIBLE);
                cuteImage.animate().translationX(90).setDuration(500);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }
    void loadInterstitialAd() {
        Log.d("inter23","called");
        // The activity is passed as both the context and the listener, so onAdLoaded and the other
        // interstitial callbacks below are called on this class.
        interstitialAd = new MaxInterstitialAd( "YOUR_INTERSTITIAL_AD_UNIT_ID", this );
        interstitialAd.setListener(this);

        interstitialAd.loadAd();
    }

    void loadNativeAd() {
        // When loading fails the holder is hidden, so no empty space is left on the screen.
        nativeAdLoader = new MaxNativeAdLoader( "YOUR_NATIVE_AD_UNIT_ID", getApplicationContext() );
        nativeAdLoader.setNativeAdListener( new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
                Log.d("nativeload", "loaded");
                adsHolder.setVisibility(View.VISIBLE);
                // Clean up any pre-existing native ad.
                if ( nativeAd != null ) {
                    // Destroying the previous ad before storing the new one keeps at most one
                    // native ad held.
                    nativeAdLoader.destroy( nativeAd );
                }

                nativeAd = ad;

                // Add ad view to view.
                adsHolder.removeAllViews();
                adsHolder.addView( nativeAdView );
            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                adsHolder.setVisibility(View.GONE);
                Log.d("nativeload", error.getMessage());
            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {
                // Optional click callback
            }
        } );

        nativeAdLoader.loadAd();
    }
    @Override
    public void onAdLoaded(final MaxAd ad) {
        Log.d("inter23","Loaded");

        // Reset retry attempt
        retryCount = 0;
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        Log.d("inter23","failed");
        // Interstitial ad failed to load
        // The delay grows exponentially with each failure, capped at 64 seconds.
        retryCount++;
        // Example: the first failure waits 2^1 = 2 seconds, then 4, 8, 16 and 32, and every
        // failure from the sixth on waits 2^6 = 64 seconds.
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryCount ) ) );

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                interstitialAd.loadAd();
            }
        }, delayMillis );
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        Log.d("inter23","displayFailed");
        // Reloads at once, without the delay used after load failures.
        interstitialAd.loadAd();
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {}

    @Override
    public void onAdClicked(final MaxAd ad) {}

    @Override
    public void onAdExpanded(final MaxAd ad) {}

    @Override
    public void onAdCollapsed(final MaxAd ad) {}

    /**
     * Starts loading a replacement as soon as the shown interstitial closes.
     */
    @Override
    public void onAdHidden(final MaxAd ad) {
        // interstitial ad is hidden
        interstitialAd.loadAd();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Matches onCreate, where the interstitial is only created for non-pro users. isReady
        // stays false until a load has succeeded, so nothing is shown if no ad has loaded.
        if (!AppFile.isPro) {
            if (interstitialAd.isReady()) {
               interstitialAd.showAd();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_loading);
        adsHolder = findViewById(R.id.ads_holder);

        if (!AppFile.isPro) {
            loadInterstitialAd();
        }
        extras = getIntent().getExtras();
        topCloud = findViewById(R.id.c2);
        bottomCloud = findViewById(R.id.c3);
        titleText = findViewById(R.id.txt);
        premiumText = findViewById(R.id.premtxt);
        premiumButton = findViewById(R.id.premiumButton);
        termsText = findViewById(R.id.tcs);
        cuteImage = findViewById(R.id.cute);

        requestQueue = Volley.newRequestQueue(this);

        if (!AppFile.isPro) {
            loadNativeAd();
            animateIntro();
        }else{
            premiumText.setVisibility(View.GONE);
            premiumButton.setVisibility(View.GONE);
            cuteImage.setVisibility(View.GONE);
        }

        // The extras must carry id. A missing pro key reads as 0, which hides the terms text.
        imageId = extras.getString("id");

        if (extras.getInt("pro")==0) {
            termsText.setVisibility(View.GONE);
        }

        // Only the presence of "act" selects downloadwall.php over downloads.php; its value is
        // never read. Both endpoints receive the image id as the id query parameter.
        downloadUrl = extras.containsKey("act") ? AppFile.wallpaperListUrl + "downloadwall.php?id=" + imageId : AppFile.wallpaperListUrl + "downloads.php?id=" + imageId;

        // The response and any error are only logged; the screen neither waits for nor reacts to
        // this request.
        Request<String> downloadRequest = new StringRequest(Request.Method.POST, downloadUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", "Jamie");
                params.put("key", AppFile.apiKey);
                return params;
            }
        };
        // Caching is off for this request, so each time the screen opens it reaches the server.
        downloadRequest.setShouldCache(false);
        requestQueue.add(downloadRequest);

        ImageButton backToMainButton = findViewById(R.id.backToMain);
        backToMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through onBackPressed, so this button also shows the interstitial for
                // non-pro users.
                onBackPressed();
            }
        });

        premiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent goPurchase = new Intent(getApplicationContext(),ProPurchase.class);
                startActivity(goPurchase);
            }
        });

        // The cloud animations run for every user, pro or not.
        topCloud.animate().translationY(-40).setDuration(900);
        bottomCloud.animate().translationY(60).setDuration(900);
    }
}
