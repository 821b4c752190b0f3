/*
 * Shows one of two help layouts, chosen by the boolean extra "cd_calculator" on the launching
 * intent. createFragment copies that flag into the arguments of a new HelpFragment, which inflates
 * the CD calculator help when the flag is true and the savings calculator help otherwise. The
 * options menu adds a help item that opens an ActivityPrompt; other items go to the superclass.
 */
package com.lorsanor.savingscalculator;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import base.BaseActivity;
import prompt.ActivityPrompt;

public class CmmHelpActivity extends BaseActivity
{

    boolean cdCalculator = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.double_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.action_help)
        {
            ActivityPrompt prompt = new ActivityPrompt(this);
            prompt.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Fragment createFragment()
    {
        Intent intent = getIntent();
        // A missing extra reads as false, so the savings help is the default.
        cdCalculator = intent.getBooleanExtra("cd_calculator", false);

        Bundle args = new Bundle();
        args.putBoolean("cd_calculator", cdCalculator);
        Fragment helpFragment = new HelpFragment();
        // The flag travels in fragment arguments, which the system keeps when it recreates the
        // fragment, rather than in the activity field.
        helpFragment.setArguments(args);

        return helpFragment;

    }

    public static class HelpFragment extends Fragment
    {
        @Override
        public View onCreateView (LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState)
        {
            // requireArguments throws IllegalStateException if no arguments were set, so this
            // fragment must be built with a bundle like the one createFragment makes.
            Bundle args = requireArguments();
            boolean cdCalculator = args.getBoolean("cd_calculator", false);
            View view;
            if (cdCalculator)
            {
                view = layoutInflater.inflate(R.layout.cd_calculator_help, viewGroup, false);
            }
            else
            {
                view = layoutInflater.inflate(R.layout.saving_calculator_help, viewGroup, false);
            }

            return view;
        }
    }
}
