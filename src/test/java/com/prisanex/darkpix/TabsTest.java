/*
 * Robolectric tests of the four tab lists: collections, explore paging with ad slots, trending
 * ordered by downloads, the retry limit when the server fails, and favourites stored in
 * FavoritesDatabase. Further tests cover the cross-promo dialog and search. card and dragToEnd act
 * on a RecyclerView the way a user would: card forces a layout so a holder exists for a position,
 * and dragToEnd scrolls to the end, which makes a tab fetch its next page. Several tests point
 * AppFile URLs or preferences at test values before main opens, because the tabs read them when
 * they start loading.
 */
package com.prisanex.darkpix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisanex.darkpix.model.ExploreItem;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TabsTest extends AppTest {

    static View card(RecyclerView list, int position) {
        // Scrolling only requests a layout. The explicit measure and a 480 by 800 layout make the
        // list bind a holder for the position, which would otherwise be null.
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger drag up the list, as far as it goes, lifted without a fling. */
    static void dragToEnd(RecyclerView list) {
        long now = SystemClock.uptimeMillis();
        // Going down at y 700 and moving to y -50000 drags far past any content, so the list
        // reaches its end whatever its length.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 700, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, -50000, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 100, -50000, 0));
        // Stops any leftover scroll so the list is at rest when the caller checks it.
        list.stopScroll();
    }

    @Test
    public void collectionsListPremiumFirstThenServerCategories() throws Exception {
        RecyclerView list = list(tab(openMain(), 0), 5);
        assertEquals(5, list.getAdapter().getItemCount());
        // Position 0 is the fixed Premium Collections entry, and the server's categories follow
        // from position 1.
        assertEquals("Premium Collections", ((TextView) card(list, 0).findViewById(R.id.categoryName)).getText().toString());
        assertEquals("Abstract", ((TextView) card(list, 1).findViewById(R.id.categoryName)).getText().toString());
    }

    @Test
    public void explorePagesOnScrollWithAdSlotsForFreeUsers() throws Exception {
        ExploreFragment explore = (ExploreFragment) tab(openMain(), 1);
        RecyclerView list = list(explore, 11);
        assertEquals(11, list.getAdapter().getItemCount());
        // For a free user position 6 holds an ad slot, shown as view type 2.
        assertEquals(2, list.getAdapter().getItemViewType(6));

        dragToEnd(list);
        // Pages arrive one per drag: 11, then 22, then 27 items. One more drag after that leaves
        // currentPage at 3.
        waitFor(() -> list.getAdapter().getItemCount() == 22);
        dragToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 27);
        dragToEnd(list);
        assertEquals(3, explore.currentPage);
    }

    @Test
    public void trendingPagesByDownloads() throws Exception {
        PopularFragment trending = (PopularFragment) tab(openMain(), 2);
        RecyclerView list = list(trending, 11);
        assertEquals(2, list.getAdapter().getItemViewType(6));
        List<ExploreItem> items = trending.wallpapers;
        // Trending is ordered by downloads, highest first: 540 comes before 410.
        assertEquals("540", items.get(0).getDownloads());
        assertEquals("410", items.get(1).getDownloads());

        dragToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 22);
    }

    @Test
    public void tabsGiveUpAfterThreeMoreTriesWhenTheServerFails() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port; every request is counted and answered with a
        // 500.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(500, 0);
            exchange.close();
        });
        failing.start();
        // Both list URLs point at the failing server, so collections, explore and trending all hit
        // it.
        AppFile.imageListUrl = AppFile.wallpaperListUrl = "http://127.0.0.1:" + failing.getAddress().getPort() + "/";
        try {
            openMain();
            // Collections, explore and trending: one request each, then three more.
            waitFor(() -> requests.get() >= 12);
            // Idles for a further half second so that any extra retry would show up before exactly
            // 12 requests are asserted (3 tabs × 4 tries).
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(12, requests.get());
            assertTrue(ShadowToast.getTextOfLatestToast().contains("ServerError"));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the port bound for
            // later tests.
            failing.stop(0);
        }
    }

    @Test
    public void favoritesTabListsSavedWallpapersNewestFirst() throws Exception {
        FavoritesDatabase db = new FavoritesDatabase(RuntimeEnvironment.getApplication());
        // The second favourite added (image id 3) must come first in the tab.
        db.addFavorite("red.png", "Abstract", "Red waves", "120", "1.2 MB", 1, 0, "1080x1920", "Ava");
        db.addFavorite("blue.png", "Space", "Blue nebula", "310", "1.8 MB", 3, 1, "1440x2560", "Cara");
        FavoritesFragment favorites = (FavoritesFragment) tab(openMain(), 3);

        list(favorites, 2);
        assertEquals(3, favorites.favorites.get(0).getImageId());
        assertEquals(1, favorites.favorites.get(1).getImageId());
    }

    @Test
    public void heartOnCardAddsAndRemovesFavourite() throws Exception {
        MainActivity main = openMain();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        FavoritesFragment favorites = (FavoritesFragment) tab(main, 3);
        // Tapping the heart on explore card 0 stores wallpaper 1 as a favourite.
        card(list(tab(main, 1), 11), 0).findViewById(R.id.favoriteButton).performClick();

        tabs.getTabAt(3).select();
        assertEquals("1", favoritesOf(favorites));
        card(list(favorites, 1), 0).findViewById(R.id.favoriteButton).performClick();
        // Switching away and back makes the favourites tab reload its list after the removal.
        tabs.getTabAt(1).select();
        tabs.getTabAt(3).select();
        assertEquals("", favoritesOf(favorites));
        // Each count and list read closes its cursor.
        assertFalse(ShadowCloseGuard.getErrors().stream().map(opened -> Arrays.toString(opened.getStackTrace()))
                .anyMatch(site -> site.contains("AbstractCursor") && site.contains("FavoritesDatabase")));
    }

    /**
     * Joins the image ids in list order: ids 3 then 1 give "31", and an empty list gives "".
     */
    static String favoritesOf(FavoritesFragment tab) {
        StringBuilder ids = new StringBuilder();
        for (ExploreItem item : tab.favorites) {
            ids.append(item.getImageId());
        }
        return ids.toString();
    }

    @Test
    public void crossPromoDialogCountsClickAndOpensStore() throws Exception {
        open(MainActivity.class, launch(null));
        // Opening main after a launch shows the cross-promo dialog for the package that the launch
        // loaded.
        Dialog promo = ShadowDialog.getLatestDialog();
        assertTrue(promo.isShowing());
        assertEquals("Color Notes", ((TextView) promo.findViewById(R.id.appTitle)).getText().toString());

        // Checkout raises the stored promoclick count from 0 to 1 and opens that package's store
        // page.
        promo.findViewById(R.id.checkout).performClick();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("promoclick", 0));
        assertEquals("market://details?id=com.example.colornotes", nextStarted().getDataString());
    }

    @Test
    public void searchFromExploreShowsMatchingWallpapers() throws Exception {
        shadowOf(openMain()).clickMenuItem(R.id.search_button);
        search_activity screen = open(search_activity.class, nextStarted());
        EditText field = screen.findViewById(R.id.searchField);
        field.setText("red abstract");
        // onEditorAction with IME_ACTION_SEARCH stands in for pressing the keyboard's search key.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // Results load in the background, so the test waits for the first one; "red abstract" must
        // match only wallpaper 1.
        waitFor(() -> !screen.results.isEmpty());
        assertEquals(1, screen.results.size());
        assertEquals("1", screen.results.get(0).getId());
    }
}
