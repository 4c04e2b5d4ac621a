/*
 * Shows the activity_mopubadx layout and nothing more; onDestroy only passes through to the
 * superclass.
 */
package com.prisanex.darkpix;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Mopubadx extends AppCompatActivity   {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mopubadx);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
