/*
 * Launches the app through splashScreen against the stub server, opens the MainActivity that the
 * splash starts, and prints what the main screen shows: the toolbar title, any promo dialog, each
 * tab's name and each tab's list. Tab names are read from the toolbar title after each tab is
 * selected. Each server-fed list is read only after list() has waited for enough entries, because
 * Volley delivers the replies on the main looper. Favourites are printed without waiting, since
 * that fragment reads the database while building its view.
 */
package com.prisanex.darkpix;

import android.app.Dialog;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.prisanex.darkpix.model.CategoryItem;
import com.prisanex.darkpix.model.ExploreItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its users do: the stub wallpaper server comes up, splashScreen launches under
 * Robolectric (the host), and what the main screen then shows is printed.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("Stub wallpaper server at " + server.url());
        // launch(null) runs the splash with no extras and returns the intent it started for
        // MainActivity, which open() builds and sets up.
        MainActivity main = open(MainActivity.class, launch(null));
        TextView title = main.findViewById(R.id.toolbar_title);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        System.out.println("Screen: " + main.getClass().getSimpleName() + ", toolbar title: " + title.getText());
        Dialog promo = ShadowDialog.getLatestDialog();
        if (promo != null && promo.isShowing()) {
            System.out.println("Dialog on top: " + ((TextView) promo.findViewById(R.id.appTitle)).getText());
        }

        List<String> names = new ArrayList<>();
        // Selects each tab in turn and reads the toolbar title afterwards, so the names come out
        // in tab order.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            names.add(title.getText().toString());
        }
        // Leaves the second tab selected, so the printed "selected" title is that tab's.
        tabs.getTabAt(1).select();
        System.out.println("Tabs: " + String.join(" | ", names) + " (selected: " + title.getText() + ")");

        List<String> categories = new ArrayList<>();
        list(tab(main, 0), 2);
        for (CategoryItem item : ((CategoriesFragment) tab(main, 0)).categories) {
            categories.add(item.getCategoryName());
        }
        System.out.println(names.get(0) + ": " + categories);
        list(tab(main, 1), 10);
        System.out.println(names.get(1) + ": " + describe(((ExploreFragment) tab(main, 1)).exploreItems));
        list(tab(main, 2), 10);
        System.out.println(names.get(2) + ": " + describe(((PopularFragment) tab(main, 2)).wallpapers));
        System.out.println(names.get(3) + ": " + describe(((FavoritesFragment) tab(main, 3)).favorites));
    }

    /**
     * A view type 1 row prints as its description and downloads, so "Night" with "12" gives "Night
     * (12)". Any other row prints "[ad slot]", and the entry count goes first.
     */
    static String describe(List<ExploreItem> items) {
        List<String> shown = new ArrayList<>();
        for (ExploreItem item : items) {
            shown.add(item.getViewType() == 1 ? item.getDescription() + " (" + item.getDownloads() + ")" : "[ad slot]");
        }
        return items.size() + " entries " + shown;
    }
}
