/*
 * Shows the preference screen under a toolbar, along with an ad slot and an interstitial shown on
 * resume when ads are enabled. Back and up navigation both open the main screen. Back uses a
 * dispatcher callback on API 33 and above, and onBackPressed below that. The preference XML is
 * chosen by platform version.
 */
package com.lorsanor.savingscalculator;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceFragmentCompat;

import util.InterstitialHelper;

import java.util.Objects;

public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // On API 33 and above super runs the dispatcher callback, which has opened the main screen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            navigateToMain();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    navigateToMain();
                }
            };
            getOnBackPressedDispatcher().addCallback(onBackPressedCallback);
        }
        Toolbar toolbar = findViewById(R.id.settings_toolbar);
        setSupportActionBar(toolbar);
        // The up arrow is shown, and onSupportNavigateUp sends it to the main screen.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings_container, new SettingsFragment())
                .commit();

        // Visibility is set only at creation, so a later change to adsRemoved shows only when the
        // activity is recreated.
        updateAdVisibility();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including a return from another screen.
        showAds();
    }

    @Override
    public boolean onSupportNavigateUp() {
        Intent i = new Intent(SettingsActivity.this, CmmMainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        // The super result is returned after the main screen has been started.
        return super.onSupportNavigateUp();
    }

    public void navigateToMain() {
        Intent i = new Intent(SettingsActivity.this, CmmMainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    public void showAds() {
        if (SavingsCalculatorApp.adsEnabled()) {
            InterstitialHelper.getInstance().attach(this).show();
        }
    }

    public void updateAdVisibility() {
        // The activity_settings layout must contain ad_unit_2, because a missing view returns null
        // here.
        View view = findViewById(R.id.ad_unit_2);

        if (SavingsCalculatorApp.adsEnabled()) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // API 29 (Q) and above load preferences_29; older versions load preferences.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                setPreferencesFromResource(R.xml.preferences_29, rootKey);
            } else {
                setPreferencesFromResource(R.xml.preferences, rootKey);
            }
        }
    }
}
