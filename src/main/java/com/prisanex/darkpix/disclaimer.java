/*
 * Shows a disclaimer screen in the colour theme chosen in preferences, with an up arrow that acts
 * like back. The theme comes from the "color" preference, defaulting to "black". It is applied
 * before setContentView so the layout inflates with it, and on API 21 and later the navigation bar
 * is tinted to match.
 */
package com.prisanex.darkpix;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

public class disclaimer extends AppCompatActivity {

    SharedPreferences prefs;
    String theme;
    Resources resources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        resources = getResources();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        theme = prefs.getString("color", "black");

        // A value other than grey, blue or black sets no theme, leaving the activity's declared
        // theme and an untinted navigation bar.
        if (theme.equals("grey")) {
            setTheme(R.style.AppTheme);
            // setNavigationBarColor exists only from Lollipop, so older devices keep their default
            // bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(resources.getColor(R.color.colorPrimary));
            }
        }
        else if (theme.equals("blue")) {
            setTheme(R.style.AppThemeBlue);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(resources.getColor(R.color.colorPrimaryBlue));
            }
        }
        else if (theme.equals("black")) {
            setTheme(R.style.AppThemeBlack);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(resources.getColor(R.color.colorPrimaryBlack));
            }
        }
        setContentView(R.layout.activity_disclaimer);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Disclaimer");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate returns to the previous screen the same way the
            // back button does.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        // Items other than the up arrow go to the default handling.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed(){
        super.onBackPressed();

    }
}
