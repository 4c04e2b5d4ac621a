/*
 * Robolectric tests of the start-up path through splashScreen, either built directly or through
 * the launch helper, which takes the intent whose extras the splash receives. Each test checks
 * what the splash leaves behind: the static fields of AppFile, the topics held by the
 * FirebaseMessaging singleton, and the intents it starts. These values live for the whole process,
 * so the tests read them after the screens have run. They also change them by hand, such as
 * AppFile.isPro, to steer the next step.
 */
package com.prisanex.darkpix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import java.time.Duration;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTest {

    @Test
    public void launchLoadsAdIdsAndPromoThenOpensMain() throws Exception {
        // A null intent means a plain start with no extras; the result is the intent the launch
        // moves on to.
        Intent next = launch(null);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AppFile.interstitialAdId.isEmpty());
        assertFalse(AppFile.nativeAdId.isEmpty());
        // The promo fields are already filled when launch returns, before MainActivity is opened.
        assertTrue(AppFile.showPromo);
        assertEquals("com.example.colornotes", AppFile.promoPackage);
        assertFalse(AppFile.isPro);
    }

    @Test
    public void topicsFollowSettingsAndProStatus() throws Exception {
        // Notification1 is switched off before launch, so the topic tied to it must be absent once
        // main opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("Notification1", false).commit();
        // Topic "a" is subscribed by hand first, so the assertion proves main removes it rather
        // than merely never adding it.
        FirebaseMessaging.getInstance().subscribeToTopic("a");
        launch(null);
        openMain();
        assertEquals(Set.of("b", "sale"), FirebaseMessaging.getInstance().getSubscribedTopics());

        // With isPro set, reopening main must drop "sale": {b, sale} for a free user becomes {b}.
        AppFile.isPro = true;
        openMain();
        assertEquals(Set.of("b"), FirebaseMessaging.getInstance().getSubscribedTopics());
    }

    @Test
    public void signedInProUserIsRestoredAndSeesNoGoProOrAds() throws Exception {
        signIn("u-pro", "pro@example.com", "Pro User");
        Intent next = launch(null);
        assertTrue(AppFile.isPro);

        MainActivity main = open(MainActivity.class, next);
        assertFalse(((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.nav_gopro).isVisible());
        // View type 1 at every position means no ad slot is mixed into explore for a pro user;
        // free users get type 2 at position 6.
        androidx.recyclerview.widget.RecyclerView explore = list(tab(main, 1), 10);
        for (int i = 0; i < explore.getAdapter().getItemCount(); i++) {
            assertEquals(1, explore.getAdapter().getItemViewType(i));
        }
    }

    @Test
    public void proReplyAfterMainOpenedOpensNoSecondMain() throws Exception {
        signIn("u-pro", "pro@example.com", "Pro User");
        splashScreen splash = Robolectric.buildActivity(splashScreen.class).setup().get();
        // Advancing the paused main looper 1.6 s runs the splash screen's delayed work, after
        // which its server check can set isPro.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        waitFor(() -> AppFile.isPro);
        // A second reply, as a pending purchase asks for, comes after MainActivity is open.
        AppFile.isPro = false;
        splash.verifyUserWithServer();
        waitFor(() -> AppFile.isPro);

        int mains = 0;
        // Drains every intent started so far; exactly one may name MainActivity, so the late reply
        // must not open main again.
        for (Intent next = nextStarted(); next != null; next = nextStarted()) {
            mains += next.getComponent().getClassName().equals(MainActivity.class.getName()) ? 1 : 0;
        }
        assertEquals(1, mains);
    }

    @Test
    public void saleExtraOpensOfferFromMain() throws Exception {
        // The sale extra "30" travels to MainActivity, which then starts OfferActivity showing
        // "30% Off".
        Intent next = launch(new Intent().putExtra("sale", "30"));
        open(MainActivity.class, next);

        Intent offer = nextStarted();
        assertEquals(OfferActivity.class.getName(), offer.getComponent().getClassName());
        OfferActivity screen = open(OfferActivity.class, offer);
        assertEquals("30% Off", ((TextView) screen.findViewById(R.id.txtb)).getText().toString());
    }

    @Test
    public void rateExtraOpensStorePageAndProExtraIsKept() throws Exception {
        // A rate extra sends the splash to the store page for this package.
        Robolectric.buildActivity(splashScreen.class, new Intent().putExtra("rate", "yes")).setup();
        assertEquals("market://details?id=com.prisanex.darkpix", nextStarted().getDataString());

        // The pro extra "5" is read as the number 5 into proCode and also sets proRequested.
        Robolectric.buildActivity(splashScreen.class, new Intent().putExtra("pro", "5")).setup();
        assertEquals(5, AppFile.proCode);
        assertTrue(AppFile.proRequested);
    }
}
