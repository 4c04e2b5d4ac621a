/*
 * Robolectric tests of MainActivity's own behaviour: its four tabs and the toolbar title, the
 * toolbar colour chosen by the "color" preference, and the drawer and toolbar actions. Each test
 * opens main through the openMain helper, drives it, and then reads the next started intent to see
 * which screen or link it asked for. Preferences and connectivity are changed before main opens
 * because main reads them while it is being created.
 */
package com.prisanex.darkpix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainScreenTest extends AppTest {

    /**
     * Reads the toolbar title, which follows the selected tab.
     */
    static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString();
    }

    @Test
    public void fourTabsWithExploreFirstAndTitleFollowingTheTab() {
        MainActivity main = openMain();
        TabLayout tabs = main.findViewById(R.id.tabLayout);

        assertEquals(4, tabs.getTabCount());
        // Explore sits at index 1 yet is the tab selected at start.
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals("EXPLORE", title(main));
        String[] titles = {"COLLECTIONS", "EXPLORE", "TRENDING", "FAVORITES"};
        // Visiting 2, 3, 0, then 1 selects each tab in turn and ends back on EXPLORE, so every
        // title is checked after a real switch.
        for (int i : new int[]{2, 3, 0, 1}) {
            tabs.getTabAt(i).select();
            assertEquals(titles[i], title(main));
        }
    }

    @Test
    public void themeFollowsTheColourSetting() {
        // Parallel arrays: no setting gives colorPrimaryBlack, "grey" gives colorPrimary and
        // "blue" gives colorPrimaryBlue. The unset case must run first because written preferences
        // persist for the rest of the test.
        int[] colors = {R.color.colorPrimaryBlack, R.color.colorPrimary, R.color.colorPrimaryBlue};
        String[] names = {null, "grey", "blue"};
        for (int i = 0; i < names.length; i++) {
            // Null leaves the preference unwritten, so that pass sees the default colour.
            if (names[i] != null) {
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("color", names[i]).commit();
            }
            MainActivity main = openMain();
            assertEquals(main.getColor(colors[i]), ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
        }
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity main = openMain();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_gopro).isVisible());
        // No user is signed in, so the drawer offers Sign In.
        assertEquals("Sign In", menu.findItem(R.id.signIn).getTitle().toString());

        int[] items = {R.id.nav_setting, R.id.nav_disclaimer, R.id.nav_gopro, R.id.nav_coffee};
        Class<?>[] screens = {settingsActivity.class, disclaimer.class, ProPurchase.class, DeveloperCoffe.class};
        for (int i = 0; i < items.length; i++) {
            // performIdentifierAction runs the drawer's selection handler just as a tap on that
            // item would.
            menu.performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        menu.performIdentifierAction(R.id.nav_rate, 0);
        assertEquals("market://details?id=com.prisanex.darkpix", nextStarted().getDataString());
        menu.performIdentifierAction(R.id.nav_share, 0);
        // Share and privacy policy go through a chooser, so the real intent is carried inside its
        // EXTRA_INTENT.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.prisanex.darkpix"));
        menu.performIdentifierAction(R.id.nav_privacyPolicy, 0);
        Intent policy = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(policy.getDataString().endsWith("privacy_policy.html"));
    }

    @Test
    public void noNetworkOpensNoInternetScreen() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the network info for both Wi-Fi and mobile leaves the connectivity shadow
        // reporting no network at all.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        openMain();
        assertEquals(no_internet.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void goProButtonInToolbarOpensProPurchase() {
        MainActivity main = openMain();
        // clickMenuItem returns true only when the activity handled that options item.
        assertTrue(shadowOf(main).clickMenuItem(R.id.pro_button));
        assertEquals(ProPurchase.class.getName(), nextStarted().getComponent().getClassName());
    }
}
