package com.prisanex.darkpix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.messaging.FirebaseMessaging;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import wallpaperserver.WallpaperServer;

/**
 * Runs each test against a fresh stub wallpaper server, with the app's static state as at a new start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    WallpaperServer server;

    @Before
    public void startServer() throws Exception {
        server = WallpaperServer.start(0);
        AppFile.apiUrl = AppFile.upgradeBaseUrl = AppFile.imageListUrl = AppFile.wallpaperListUrl = AppFile.imageUrl = server.url();
        AppFile.isPro = AppFile.saleActive = AppFile.proRequested = AppFile.showPromo = false;
        AppFile.orderId = "";
        settingsActivity.restartRequired = false;
        FirebaseAuth.getInstance().signOut();
        for (String topic : FirebaseMessaging.getInstance().getSubscribedTopics()) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, where Volley delivers, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A Google ID token as the account picker hands it back. */
    static String idToken(String uid, String email, String name) {
        String claims = "{\"sub\":\"" + uid + "\",\"email\":\"" + email + "\",\"name\":\"" + name + "\"}";
        int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
        return Base64.encodeToString("{}".getBytes(), flags) + "." + Base64.encodeToString(claims.getBytes(), flags) + ".sig";
    }

    static void signIn(String uid, String email, String name) {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(idToken(uid, email, name), null));
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Launches from splashScreen with these extras and returns the main screen it opens. */
    static Intent launch(Intent extras) throws InterruptedException {
        ActivityController<splashScreen> splash = Robolectric.buildActivity(splashScreen.class, extras).setup();
        // The server's replies come before the timers: the promo, and the pro check for a signed-in user.
        waitFor(() -> AppFile.showPromo && (splash.get().currentUser == null || splash.get().mainOpened));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Intent next = nextStarted();
        while (next != null && !next.getComponent().getClassName().equals(MainActivity.class.getName())) {
            next = nextStarted();
        }
        return next;
    }

    static MainActivity openMain() {
        return open(MainActivity.class, null);
    }

    /** The main screen's tab at this position. */
    static Fragment tab(MainActivity main, int position) {
        Class<?> type = new Class<?>[]{CategoriesFragment.class, ExploreFragment.class, PopularFragment.class, FavoritesFragment.class}[position];
        return main.getSupportFragmentManager().getFragments().stream().filter(f -> f.getClass() == type).findFirst().get();
    }

    /** The tab's list, once it holds at least this many entries. */
    static RecyclerView list(Fragment tab, int count) throws InterruptedException {
        RecyclerView list = tab.getView().findViewById(R.id.recentRecycler);
        waitFor(() -> list.getAdapter().getItemCount() >= count);
        return list;
    }
}
