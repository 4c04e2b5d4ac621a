/*
 * Account flows against the stub server. Tests sign in from the drawer or the sign-in screen by
 * answering the account picker, sign out, and keep a session from before launch. They also cover a
 * registration reply that signs the user out, the open and set counters sent for a kept session,
 * and Volley threads stopping when the main screen is destroyed. Each test checks the drawer
 * header and sign-in item, and the stub server's stored user records. Server replies arrive on the
 * main looper, so assertions that depend on them wait with waitFor.
 */
package com.prisanex.darkpix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AccountTest extends AppTest {

    /**
     * The navigation drawer's menu, whose signIn item toggles between signing in and signing out.
     */
    static Menu drawer(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    /**
     * The user name text in the drawer's first header view.
     */
    static String header(MainActivity main) {
        return ((TextView) ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.userName)).getText().toString();
    }

    /** Plays the account picker: answers the sign-in request with this account's ID token, then waits for the screen to move on. */
    static Intent pickAccount(Activity screen, String uid, String name) throws InterruptedException {
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, idToken(uid, uid + "@example.com", name)));
        waitFor(screen::isFinishing);
        return nextStarted();
    }

    @Test
    public void signInFromDrawerRegistersAndShowsTheUser() throws Exception {
        MainActivity main = openMain();
        drawer(main).performIdentifierAction(R.id.signIn, 0);
        // The main screen reopens from the intent started after sign-in, so the header and drawer
        // are checked on this new instance.
        MainActivity again = open(MainActivity.class, pickAccount(main, "u-new", "New User"));

        // Registration reached the stub server, which stored the name under the user's uid.
        assertEquals("New User", server.user("u-new").get("name"));
        assertEquals("Hi, New User", header(again));
        assertEquals("Sign Out", drawer(again).findItem(R.id.signIn).getTitle().toString());
    }

    @Test
    public void errorReplyToRegistrationSignsOutAgain() throws Exception {
        MainActivity main = openMain();
        drawer(main).performIdentifierAction(R.id.signIn, 0);
        // An empty name makes registration fail, so the app signs the user out again and the
        // header keeps its default greeting.
        MainActivity again = open(MainActivity.class, pickAccount(main, "u-new", ""));

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("Hello User !", header(again));
    }

    @Test
    public void keptSessionSendsCountersAndGreetsTheUser() throws Exception {
        // Signing in before the main screen opens stands for a session kept from an earlier run.
        signIn("u-free", "free@example.com", "Free User");
        MainActivity main = openMain();

        assertEquals("Hi, Free User", header(main));
        assertEquals("Sign Out", drawer(main).findItem(R.id.signIn).getTitle().toString());
        // Waits for "opencount" to appear, then expects "setcount" to be "1" for this single open.
        waitFor(() -> server.user("u-free").containsKey("opencount"));
        assertEquals("1", server.user("u-free").get("setcount"));
    }

    @Test
    public void mainScreenStopsItsRequestThreadsWhenDestroyed() throws Exception {
        signIn("u-free", "free@example.com", "Free User");
        // Volley threads alive before the runs; this count is the baseline.
        long before = volleyThreads();
        for (int i = 0; i < 3; i++) {
            // Three full create-to-destroy lifecycles; each one's request threads must end for the
            // count to return to the baseline.
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        waitFor(() -> volleyThreads() <= before);
    }

    /**
     * Counts live threads whose class belongs to the com.android.volley package.
     */
    static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.isAlive() && thread.getClass().getName().startsWith("com.android.volley.")).count();
    }

    @Test
    public void signOutFromDrawerResetsHeader() {
        signIn("u-free", "free@example.com", "Free User");
        MainActivity main = openMain();
        // With a user signed in, the same drawer item signs out, and the header and title return
        // to their defaults straight away without a server round trip.
        drawer(main).performIdentifierAction(R.id.signIn, 0);

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("Hello User !", header(main));
        assertEquals("Sign In", drawer(main).findItem(R.id.signIn).getTitle().toString());
    }

    @Test
    public void disclaimerAndTermsOpen() {
        disclaimer screen = Robolectric.buildActivity(disclaimer.class).setup().get();
        assertEquals("Disclaimer", screen.getSupportActionBar().getTitle().toString());

        Terms terms = Robolectric.buildActivity(Terms.class).setup().get();
        assertTrue(((TextView) terms.findViewById(R.id.text3)).getText().toString().contains("Privacy Policy"));
        // Accepting the terms starts SignIn next.
        terms.findViewById(R.id.acceptButton).performClick();
        assertEquals(SignIn.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void signInScreenSkipsOrSignsInWithGoogle() throws Exception {
        SignIn screen = Robolectric.buildActivity(SignIn.class).setup().get();
        // Skip starts MainActivity and stores "login" as true in the default preferences.
        screen.findViewById(R.id.skip).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("login", false));

        screen = Robolectric.buildActivity(SignIn.class).setup().get();
        screen.findViewById(R.id.signIn).performClick();
        // Signing in through Google goes on to MainActivity, and the server stores the email that
        // pickAccount built from the uid.
        assertEquals(MainActivity.class.getName(), pickAccount(screen, "u-new", "New User").getComponent().getClassName());
        assertEquals("u-new@example.com", server.user("u-new").get("email"));
    }
}
