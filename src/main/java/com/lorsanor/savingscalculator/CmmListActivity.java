/*
 * Hosts an AccountListFragment that lists savings plans or, when the "cd_calculator" extra is
 * true, CDs, and handles its callbacks. Delete and edit items act only if the fragment in
 * fragment_container has a selection; they can come from the options menu or be forwarded by
 * onContextAction. Delete asks the fragment to confirm. Edit sends the selected item from
 * SavingsStore or CdStore to CmmSaveActivity under "loan_to_save". Back returns to CmmMainActivity
 * with FLAG_ACTIVITY_CLEAR_TOP: on Android 13 and later a dispatcher callback registered in
 * onCreate does this, and on older versions onBackPressed does.
 */
package com.lorsanor.savingscalculator;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import base.BaseActivity;
import app.finance.CdStore;
import app.finance.SavingsStore;

import java.util.Objects;

public class CmmListActivity extends BaseActivity implements AccountListFragment.SelectionListener
{

    /**
     * Set in createFragment and later read by the edit action to pick which store to query.
     */
    boolean cdCalculator = false;

    @Override
    protected Fragment createFragment()
    {
        Intent intent = getIntent();
        cdCalculator = intent.getBooleanExtra("cd_calculator", false);

        if (cdCalculator)
        {
            // Only the CD list retitles the action bar; the savings list keeps its default title.
            setActionBarTitle(getString(R.string.cms));
        }

        Bundle args = new Bundle();
        args.putBoolean("cd_calculator", cdCalculator);
        AccountListFragment cmFragment = new AccountListFragment();
        cmFragment.setArguments(args);
        // Registering this activity as listener routes the fragment's context actions and list
        // changes back here.
        cmFragment.setSelectionListener(this);

        return cmFragment;
    }

    @Override
    public void onContextAction(MenuItem item)
    {
        // Context actions reuse the options-menu handling, so both menus rely on the same delete
        // and edit ids.
        onOptionsItemSelected(item);
    }

    @Override
    public void onListChanged()
    {
        // Once the list changes, the activity leaves as if back were pressed, which returns to the
        // main activity.
        onBackPressed();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // On Android 13 and later super runs the dispatcher callback, which has opened the main
        // activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
        {
            openMainActivity();
        }
    }

    public void setActionBarTitle (String title) {
        // requireNonNull throws NullPointerException if the theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).setTitle(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            OnBackPressedCallback callback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    openMainActivity();
                }
            };
            // Added without a lifecycle owner, the callback stays enabled and registered until it
            // is removed.
            getOnBackPressedDispatcher().addCallback(callback);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.double_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.action_delete || id == R.id.deposit_plan_action_delete)
        {
            FragmentManager fragmentManager = getSupportFragmentManager();
            AccountListFragment cmFragment = (AccountListFragment)fragmentManager.findFragmentById(R.id.fragment_container);
            if (cmFragment != null && cmFragment.hasSelection())
            {
                cmFragment.confirmDelete();
            }
        }

        else if (id == R.id.action_edit || id == R.id.deposit_plan_action_edit)
        {
            FragmentManager fragmentManager = getSupportFragmentManager();
            AccountListFragment cmFragment = (AccountListFragment)fragmentManager.findFragmentById(R.id.fragment_container);
            if (cmFragment != null && cmFragment.hasSelection())
            {
                Bundle args = new Bundle();
                if (!cdCalculator)
                {
                    SavingsStore savingsStore = SavingsStore.getInstance(this);
                    // Savings and CD items are both stored under the same key.
                    args.putSerializable("loan_to_save", savingsStore.getSelectedSaving());
                }
                else
                {
                    CdStore cdStore = CdStore.getInstance(this);
                    args.putSerializable("loan_to_save", cdStore.getSelectedCd());
                }

                Intent saveIntent = new Intent(this, CmmSaveActivity.class);
                saveIntent.putExtras(args);
                startActivity(saveIntent);
            }
        }

        // Delete and edit items still reach the superclass after they are handled here.
        return super.onOptionsItemSelected(item);
    }

    public void openMainActivity()
    {
        Intent mainIntent = new Intent (this, CmmMainActivity.class);
        // CLEAR_TOP removes the activities above an existing main activity in the task, so going
        // back does not stack a second main screen.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
    }
}
