/*
 * Shows a discount offer for the one-time "adfree" in-app product and runs its Google Play Billing
 * purchase. onCreate builds the BillingClient and calls queryPurchases, so a purchase the account
 * already owns is handled as soon as the screen opens. The goPro button calls startPurchase, which
 * connects if needed and then lets launchBillingFlow look up the product and open the Play
 * purchase sheet. Results from Play arrive in onPurchasesUpdated and, like query results, go to
 * processPurchases, which checks each signature, acknowledges new purchases and, for acknowledged
 * ones, stores the order id in AppFile.orderId and reports it through sendPurchaseUpdate. Every
 * billing callback shares the single billingClient field, which startPurchase may replace.
 */
package com.prisanex.darkpix;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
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
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.auth.FirebaseUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfferActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    TextView discountText;
    /**
     * Endpoint for the POST in sendPurchaseUpdate, built once from AppFile.apiUrl when the
     * activity object is constructed.
     */
    String productUrl = AppFile.apiUrl+"jupdatepurchase.php";
    LinearLayout goProButton;
    /**
     * Account whose email and uid go into the server update; processPurchases calls
     * sendPurchaseUpdate only while this is non-null.
     */
    FirebaseUser user;
    /**
     * Extras of the launching intent; onCreate reads the "sale" percentage from them.
     */
    Bundle extras;

    /**
     * Used by every billing call in this class: built in onCreate and rebuilt by startPurchase
     * when it is not ready.
     */
    private BillingClient billingClient;

    /**
     * Runs after billingClient.acknowledgePurchase. Response code 0 (OK) recreates the activity,
     * so onCreate queries purchases again and the now acknowledged purchase takes the branch that
     * records its order id.
     */
    AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if(billingResult.getResponseCode()==0){
                recreate();
            }
        }
    };


    /**
     * Hands owned "inapp" purchases to processPurchases, connecting first when the client is not
     * ready. A null or empty list does nothing. On a disconnect the method calls itself, and
     * because the client is then not ready, that call starts a new connection attempt.
     */
    private void queryPurchases() {
        if(billingClient.isReady()) {
            billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                    if (purchases != null && purchases.size() > 0) {
                        processPurchases(purchases);
                    }

                }
            });
        }else{
            // Reuses the existing client object instead of building a new one as startPurchase
            // does; the query is sent only after setup reports code 0.
            billingClient.startConnection(new BillingClientStateListener(){
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if(billingResult.getResponseCode() == 0){
                        billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                                if (purchases != null && purchases.size() > 0) {
                                    processPurchases(purchases);
                                }

                            }
                        });
                    }else{
                        Toast.makeText(getApplicationContext(),"Error "+billingResult.getDebugMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    queryPurchases();
                }
            });
        }
    }

    /**
     * Opens the purchase flow once the client is connected. When the client is not ready, a new
     * BillingClient is built with this activity as its PurchasesUpdatedListener and replaces the
     * field, so later callbacks and acknowledgements use the new instance.
     */
    private void startPurchase() {
        if(billingClient.isReady()) {
            launchBillingFlow();
        }else{
            BillingClient.Builder builder = BillingClient.newBuilder(this);
            // The billing library requires pending-purchase support to be enabled before build().
            builder.enablePendingPurchases();
            builder.setListener(this);
            billingClient = builder.build();

            billingClient.startConnection(new BillingClientStateListener(){
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if(billingResult.getResponseCode() == 0){
                        launchBillingFlow();
                    }else{
                        Toast.makeText(getApplicationContext(),"Error "+billingResult.getDebugMessage(),Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Each disconnect repeats the whole method, which builds yet another client
                    // and connects again.
                    startPurchase();
                }
            });
        }
    }

    /**
     * Asks Play for the details of the single product "adfree" and launches the purchase sheet
     * with them. The purchase outcome is not returned here; it arrives later in
     * onPurchasesUpdated.
     */
    private void launchBillingFlow(){

        List<String> list = new ArrayList<>();
        list.add("adfree");
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(list);
        builder.setType("inapp");
        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> productDetails) {
                if (billingResult.getResponseCode() == 0) {
                    if (productDetails != null && productDetails.size() > 0) {
                        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                        // Only one id was requested, so index 0 is the "adfree" entry.
                        builder.setSkuDetails(productDetails.get(0));
                        BillingFlowParams flowParams = builder.build();
                        // OfferActivity.this is needed because plain this inside the listener is
                        // the anonymous SkuDetailsResponseListener.
                        billingClient.launchBillingFlow(OfferActivity.this, flowParams);
                    } else {
                        Toast.makeText(getApplicationContext(), "Purchase Item not Found", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), " Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Checks the purchase JSON against its signature with AppFile.licenseKey. An IOException from
     * the verifier counts as a failed check, so processPurchases treats that purchase as invalid.
     */
    private boolean verifySignature(String purchaseData, String signature){
        try{
            return SignatureVerifier.verifyPurchase(AppFile.licenseKey,purchaseData,signature);
        }catch (IOException e){
            return false;
        }
    }

    /**
     * Receives results of launchBillingFlow. Code 0 with a list processes it; code 7 (item already
     * owned) re-queries owned purchases so the existing one is handled; code 1 (user canceled)
     * shows a notice; any other code, and code 0 with a null list, shows the debug message.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            processPurchases(purchases);
        } else if (billingResult.getResponseCode() ==7) {

            // Unlike queryPurchases, this path does not check isReady and also passes an empty
            // list, which processPurchases simply loops over zero times.
            billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                    if(purchases != null) {
                        processPurchases(purchases);
                    }
                }
            });

        } else if(billingResult.getResponseCode()==1){
            Toast.makeText(getApplicationContext(),"Purchase Canceled",Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(getApplicationContext(),"Error "+billingResult.getDebugMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts email, uid, pro flag "1", AppFile.orderId and AppFile.apiKey to productUrl. The
     * success and error listeners show the same thank-you toast, so the user sees it whatever the
     * server answers.
     */
    public void sendPurchaseUpdate(){
        // method 1 is POST
        Request<String> req = new StringRequest(1, productUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Toast.makeText(OfferActivity.this,"Thank You for purchasing the Pro version. Please Restart the App to remove ads",Toast.LENGTH_LONG).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(OfferActivity.this,"Thank You for purchasing the Pro version. Please Restart the App to remove ads",Toast.LENGTH_LONG).show();
                    }
                }){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // Volley calls getParams when it builds the request body, so user must still be
                // non-null at that point.
                map.put("email",user.getEmail());
                map.put("uid",user.getUid());
                map.put("pro","1");
                map.put("orderid",AppFile.orderId);
                map.put("key",AppFile.apiKey);
                return map;
            }
        };
        // 30000 ms initial timeout and one retry; with a multiplier of 1.0 Volley adds 30000 × 1.0
        // to the timeout, so the retry may wait up to 60000 ms.
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        Volley.newRequestQueue(this).add(req);

    }

    /**
     * Acts only on purchases whose products include "adfree" in state 1 (purchased).
     * Unacknowledged ones are acknowledged, and acknowledgeListener then recreates the activity;
     * already acknowledged ones have their order id stored and, with a user present, sent to the
     * server before recreate().
     */
    void processPurchases(List<Purchase> purchases){
        for (Purchase purchase : purchases) {

            if (purchase.getSkus().contains("adfree") && purchase.getPurchaseState() == 1) {

                // A failed check returns from the whole method, so purchases later in the list are
                // not examined.
                if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
                    // Invalid purchase
                    return;
                }
                // else purchase is valid
                if (!purchase.isAcknowledged()) {
                    // acknowledge purchase

                    AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                    builder.setPurchaseToken(purchase.getPurchaseToken());
                    AcknowledgePurchaseParams params = builder.build();

                    // Acknowledgement is asynchronous; the order id is recorded on the next pass,
                    // after acknowledgeListener recreates the activity.
                    billingClient.acknowledgePurchase(params, acknowledgeListener);
                } else {

                    AppFile.orderId = purchase.getOrderId();
                    // An empty order id is stored and sent as the literal "coupon"; any non-empty
                    // id is kept as returned.
                    if(AppFile.orderId.equals("")){
                        AppFile.orderId = "coupon";
                    }

                    if(user!=null) {
                        sendPurchaseUpdate();
                    }
                    recreate();
                }
            }else if(purchase.getSkus().contains("adfree") && purchase.getPurchaseState() == 2){
                // pending purchase: nothing to do
            }else if(purchase.getSkus().contains("adfree")){
                if(purchase.getPurchaseState() == 2){
                }else{

                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer);

        // The client has to exist before queryPurchases, which calls isReady and startConnection
        // on it.
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.enablePendingPurchases();
        builder.setListener(this);
        billingClient = builder.build();

        queryPurchases();

        extras = getIntent().getExtras();
        // getInt gives 0 when "sale" is absent, but the intent must carry extras, since extras is
        // used without a null check. For example, sale = 30 shows "30% Off".
        int percent = extras.getInt("sale");
        discountText = findViewById(R.id.txtb);
        discountText.setText(percent+"% Off");

        goProButton = findViewById(R.id.goPro);
        goProButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPurchase();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
