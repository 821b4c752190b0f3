/*
 * Lets the user save or discard an investment passed in the intent, then leaves for the main
 * screen or the list screen. createFragment reads the investment and the optional
 * "return_to_main_act" extra, and sets cdCalculator and returnToMain before building the edit
 * fragment. The menu handler later uses both flags to choose where to go after a save or a cancel.
 * Back navigation opens the main screen through a dispatcher callback on API 33 and above, and
 * through onBackPressed below that.
 */
package com.lorsanor.savingscalculator;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import app.finance.Investment;
import app.finance.RecurringDeposit;

import base.BaseActivity;

import java.util.Objects;

/**
 * Hosts an AccountEditFragment for the investment passed as "loan_to_save". After a successful save or a
 * cancel it opens either the main screen or the list screen.
 */
public class CmmSaveActivity extends BaseActivity implements
        AccountEditFragment.TitleListener {
    AccountEditFragment saveFragment;
    /**
     * True only when the launching intent's "return_to_main_act" extra equals 1; set in
     * createFragment.
     */
    boolean returnToMain = false;
    /**
     * False only when the investment being saved is a RecurringDeposit; it is forwarded to the
     * list screen.
     */
    boolean cdCalculator = false;

    @Override
    public void onTitleChanged(String title) {
        // requireNonNull throws if the activity has no action bar.
        Objects.requireNonNull(getSupportActionBar()).setTitle(title);
    }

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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The callback is enabled from creation, so on API 33 and above every back press opens
            // the main screen.
            OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    navigateToMain();
                }
            };
            getOnBackPressedDispatcher().addCallback(onBackPressedCallback);
        }
        // Both the home icon and the up arrow are hidden on this screen.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == R.id.save_save) {
            Fragment fragment =
                    getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                // The cast assumes the container always holds an AccountEditFragment.
                saveFragment = (AccountEditFragment) fragment;

                // When saveAccount returns false, no screen is started and the user stays on this
                // one.
                if (saveFragment.saveAccount()) {
                    Intent i;
                    if (returnToMain) {
                        i = new Intent(CmmSaveActivity.this, CmmMainActivity.class);
                        // CLEAR_TOP returns to an existing main activity in the task and closes
                        // the screens above it.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("return_to_main_act", true);
                    } else {
                        i = new Intent(CmmSaveActivity.this, CmmListActivity.class);
                        // Passes the calculator type on so the list screen receives it.
                        i.putExtra("cd_calculator", cdCalculator);
                    }
                    startActivity(i);
                }
            }
        } else if (id == R.id.save_cancel) {
            Intent i;
            if (returnToMain) {
                i = new Intent(CmmSaveActivity.this, CmmMainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                i = new Intent(CmmSaveActivity.this, CmmListActivity.class);
                i.putExtra("cd_calculator", cdCalculator);
            }
            startActivity(i);
        }

        // The super result is returned even for the two items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Fragment createFragment() {
        Investment toSave =
                (Investment) getIntent().getSerializableExtra("loan_to_save");
        // A null extra also makes this true, because instanceof is false for null.
        cdCalculator = !(toSave instanceof RecurringDeposit);

        if (getIntent().getSerializableExtra("return_to_main_act") != null) {
            // The cast assumes the extra is an Integer; any value other than 1 leaves returnToMain
            // false.
            Integer r = (Integer) getIntent().getSerializableExtra(
                    "return_to_main_act");
            returnToMain = r == 1;
        }

        return AccountEditFragment.newInstance(toSave);
    }

    public void navigateToMain() {
        Intent i = new Intent(CmmSaveActivity.this, CmmMainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
}
