/*
 * Opens the main screen right away and finishes itself, so pressing back on the main screen never
 * returns here.
 */
package com.lorsanor.savingscalculator;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashScreenActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startActivity(new Intent(this, CmmMainActivity.class));

        finish();
    }
}
