/*
 * Settings screen for the theme colour and two notification switches, each saved to the default
 * shared preferences when it changes. A colour change also sets restartRequired, which another
 * screen reads.
 */
package com.prisanex.darkpix;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

/**
 * The theme colour ("color") and the two notification switches, written to the default prefs at once.
 */
public class settingsActivity extends AppCompatActivity {

    /**
     * Set when the colour changes; MainActivity.onResume restarts itself and clears it.
     */
    public static boolean restartRequired = false;

    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        RadioGroup colorGroup = findViewById(R.id.colorGroup);
        // A missing value counts as "black", and so does any stored value other than "grey" or
        // "blue", which selects the black button.
        String color = prefs.getString("color", "black");
        colorGroup.check(color.equals("grey") ? R.id.colorGrey : color.equals("blue") ? R.id.colorBlue : R.id.colorBlack);
        // The listener is attached after the initial check, so showing the stored colour neither
        // writes it back nor flags a restart.
        colorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than grey or blue maps back to "black", mirroring the read above.
                String picked = checkedId == R.id.colorGrey ? "grey" : checkedId == R.id.colorBlue ? "blue" : "black";
                // Re-picking the stored colour changes nothing, so restartRequired is set only on
                // a real change.
                if (!picked.equals(prefs.getString("color", "black"))) {
                    prefs.edit().putString("color", picked).apply();
                    restartRequired = true;
                }
            }
        });

        bindSwitch((SwitchCompat) findViewById(R.id.notification1), "Notification1");
        bindSwitch((SwitchCompat) findViewById(R.id.notification2), "Notification2");
    }

    /**
     * Shows the stored flag, with true when none is stored, and then writes each toggle under the
     * same key. The listener goes on after setChecked, so the initial state is not written.
     */
    private void bindSwitch(SwitchCompat view, final String key) {
        view.setChecked(prefs.getBoolean(key, true));
        view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                prefs.edit().putBoolean(key, isChecked).apply();
            }
        });
    }
}
