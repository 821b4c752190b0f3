package review;

import com.lorsanor.savingscalculator.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks the user to rate the app: on request, and once by itself after a few starts.
 */
public class ReviewHelper {

    static final int STARTS_BEFORE_OFFER = 5;

    private final Activity activity;
    private final String appName;
    private final SharedPreferences prefs;

    public ReviewHelper(Activity activity) {
        this(activity, activity.getString(R.string.app_name));
    }

    public ReviewHelper(Activity activity, String appName) {
        this.activity = activity;
        this.appName = appName;
        this.prefs = activity.getSharedPreferences("review", Context.MODE_PRIVATE);
    }

    public void onStart() {
        prefs.edit().putInt("starts", prefs.getInt("starts", 0) + 1).apply();
    }

    /**
     * Offers the dialog once enough starts are counted, unless it was shown before.
     */
    public void onResume() {
        if (!prefs.getBoolean("offered", false) && prefs.getInt("starts", 0) >= STARTS_BEFORE_OFFER) {
            showRateDialog();
        }
    }

    /**
     * Rate opens the app's store page; Later only closes the dialog.
     */
    public void showRateDialog() {
        prefs.edit().putBoolean("offered", true).apply();
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.rate_title, appName))
                .setMessage(activity.getString(R.string.rate_message, appName))
                .setPositiveButton(R.string.rate_now, (d, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName()))))
                .setNegativeButton(R.string.rate_later, null)
                .show();
    }
}
