/*
 * Activity that only sets activity_developer_coffe as its content and has no other behaviour.
 */
package com.prisanex.darkpix;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class DeveloperCoffe extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer_coffe);
    }
}
