/*
 * Robolectric tests of the screens reached from main: the download screen with its server download
 * count, the pro purchase screen, and settings, whose colour change forces main to restart. A
 * smoke check shows that the simple screens inflate a layout. The last test checks
 * SignatureVerifier against a key pair made in the test. Download counts are read from the test
 * server through the server field, and waitFor polls until a background request has landed.
 */
package com.prisanex.darkpix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTest {

    @Test
    public void downloadScreenFromCardCountsDownloadAndOffersPremium() throws Exception {
        // Card 0 of the explore list is the wallpaper with id 1, which its tap passes on as the
        // "id" extra.
        RecyclerView explore = list(tab(openMain(), 1), 11);
        TabsTest.card(explore, 0).performClick();
        Intent intent = nextStarted();
        assertEquals("1", intent.getStringExtra("id"));
        download_loading screen = open(download_loading.class, intent);

        // Each opening of the download screen counts once: 121 after the first and 122 after the
        // second, which also carries an "act" extra.
        waitFor(() -> server.downloads("1") == 121);
        // The premium button appears only after a delay, so the looper clock is moved on 2 s
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.premiumButton).getVisibility());

        open(download_loading.class, intent.putExtra("act", "x"));
        waitFor(() -> server.downloads("1") == 122);
    }

    @Test
    public void goProAnswersUnpaidAndUnverifiedPurchaseIsNotHonoured() throws Exception {
        ProPurchase screen = Robolectric.buildActivity(ProPurchase.class).setup().get();
        // With no purchase made, tapping goPro must answer with a toast that starts with "Error".
        screen.findViewById(R.id.goPro).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error"));

        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"adfree\",\"purchaseToken\":\"t\",\"acknowledged\":true}";
        Purchase purchase = new Purchase(json, "c2lnbmF0dXJl");
        // The JSON has no purchaseState field and still reads as PURCHASED, so only signature
        // verification can refuse it.
        assertEquals(Purchase.PurchaseState.PURCHASED, purchase.getPurchaseState());
        // The signature string does not come from the app's key, so no order id may be stored and
        // the screen must stay open.
        screen.processPurchases(List.of(purchase));
        assertEquals("", AppFile.orderId);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void newColourInSettingsRestartsMainInIt() {
        // Main is kept as a controller so its lifecycle can be driven again after the settings
        // change.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settingsActivity settings = Robolectric.buildActivity(settingsActivity.class).setup().get();
        settings.findViewById(R.id.colorBlue).performClick();
        // Notification1 defaults to true here, so one tap must turn it to false.
        settings.findViewById(R.id.notification1).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("Notification1", true));

        // On resume main sees the new colour, finishes, and starts a fresh MainActivity that is
        // drawn in blue.
        main.pause().resume();
        assertTrue(main.get().isFinishing());
        MainActivity again = open(MainActivity.class, nextStarted());
        assertEquals(again.getColor(R.color.colorPrimaryBlue), ((ColorDrawable) again.findViewById(R.id.toolbar).getBackground()).getColor());
    }

    @Test
    public void plainScreensShowTheirLayouts() {
        for (Class<? extends Activity> type : List.of(DeveloperCoffe.class, no_internet.class, ServerInfo.class, Mopubadx.class)) {
            Activity screen = Robolectric.buildActivity(type).setup().get();
            // Each screen must put exactly one root view into the content frame.
            assertEquals(1, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());
        }
    }

    @Test
    public void signatureVerifiesOnlyForTheKeyThatSigned() throws Exception {
        // SHA1withRSA over a freshly generated RSA pair. Both values use Base64 DEFAULT, which
        // wraps lines, so verifyPurchase has to accept that encoding.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update("purchase".getBytes());
        String signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT);
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT);

        assertTrue(SignatureVerifier.verifyPurchase(key, "purchase", signature));
        // Changed data, a signature over other bytes, and an empty key must each give false; only
        // the original pair verifies.
        assertFalse(SignatureVerifier.verifyPurchase(key, "purchase2", signature));
        assertFalse(SignatureVerifier.verifyPurchase(key, "purchase", "bm90IGEgc2lnbmF0dXJl"));
        assertFalse(SignatureVerifier.verifyPurchase("", "purchase", signature));
    }
}
