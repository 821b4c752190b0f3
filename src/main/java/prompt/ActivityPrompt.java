/*
 * Each call to show opens a new alert with the fixed help_prompt text on the given activity;
 * nothing is remembered between calls.
 */
package prompt;

import com.lorsanor.savingscalculator.R;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * A short help message with an OK button.
 */
public class ActivityPrompt {

    private final Activity activity;

    public ActivityPrompt(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.help_prompt)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
