package util;

import com.lorsanor.savingscalculator.R;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Number, date and duration formatting, and the settings the screens read. Numbers shown to the
 * user use the default locale; parseNumber reads back everything the format members write.
 */
public final class FormatUtils {

    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS Z";

    private FormatUtils() {
    }

    /**
     * Text that does not start with a number gives 0.
     */
    public static double parseDouble(String text, NumberFormat format) {
        try {
            return format.parse(text.trim()).doubleValue();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    public static double parseDouble(String text, Locale locale) {
        return parseDouble(text, NumberFormat.getInstance(locale));
    }

    public static int parseInt(String text, NumberFormat format) {
        return (int) parseDouble(text, format);
    }

    /**
     * Reads a number in the default locale, grouping included. Currency and percent signs are
     * dropped first, so the text of formatAmount and formatPercent reads back too. Empty or
     * unreadable text gives 0.
     */
    public static double parseNumber(String text) {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        StringBuilder number = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (Character.isDigit(c) || c == '-' || c == symbols.getDecimalSeparator()
                    || c == symbols.getGroupingSeparator()) {
                number.append(c);
            }
        }
        return parseDouble(number.toString(), NumberFormat.getInstance());
    }

    /**
     * Gives the current date when the text is not a date written by formatDate.
     */
    public static Date parseDate(String text, Locale locale) {
        try {
            return new SimpleDateFormat(DATE_PATTERN, locale).parse(text);
        } catch (ParseException e) {
            return new Date();
        }
    }

    public static String formatDate(Date date, Locale locale) {
        return new SimpleDateFormat(DATE_PATTERN, locale).format(date);
    }

    /**
     * Exactly the given number of decimals, with grouping.
     */
    public static String formatNumber(double value, int digits) {
        NumberFormat format = NumberFormat.getInstance();
        format.setMinimumFractionDigits(digits);
        format.setMaximumFractionDigits(digits);
        return format.format(value);
    }

    /**
     * At most two decimals, with grouping.
     */
    public static String formatNumber(double value) {
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(2);
        return format.format(value);
    }

    public static String formatDecimal(double value) {
        return formatNumber(value, 2);
    }

    public static String formatAmount(double value) {
        return NumberFormat.getCurrencyInstance().format(value);
    }

    /**
     * The whole value: no trailing zeros, and no decimal dropped, so reading it back gives the
     * same number.
     */
    public static String formatWhole(double value) {
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(340);
        return format.format(value);
    }

    /**
     * value is a percentage as entered: 5 gives "5%".
     */
    public static String formatPercent(double value) {
        NumberFormat format = NumberFormat.getPercentInstance();
        format.setMaximumFractionDigits(3);
        return format.format(value / 100);
    }

    /**
     * 27 months with 12 a year gives "2 years 3 months"; whole years leave out the months.
     */
    public static String formatDuration(int months, Context context, int monthsPerYear) {
        Resources res = context.getResources();
        int years = months / monthsPerYear;
        int rest = months % monthsPerYear;
        String text = years > 0 ? res.getQuantityString(R.plurals.years_count, years, years) : "";
        if (rest > 0 || years == 0) {
            text = (text + " " + res.getQuantityString(R.plurals.months_count, rest, rest)).trim();
        }
        return text;
    }

    /**
     * The period_names entry paired with compoundsPerYear in period_values.
     */
    public static String formatCompounding(Context context, int compoundsPerYear) {
        Resources res = context.getResources();
        String[] values = res.getStringArray(R.array.period_values);
        String[] names = res.getStringArray(R.array.period_names);
        for (int i = 0; i < values.length; i++) {
            if (Integer.parseInt(values[i]) == compoundsPerYear) {
                return names[i];
            }
        }
        return String.valueOf(compoundsPerYear);
    }

    /**
     * The primary text colour of the activity's theme.
     */
    public static int getTextColor(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.textColorPrimary, value, true);
        if (value.resourceId != 0) {
            return ContextCompat.getColorStateList(activity, value.resourceId).getDefaultColor();
        }
        return value.data;
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean getNumericKeyboard(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("numeric_keyboard", false);
    }

    /**
     * Applies the theme setting: light, dark, or on API 29 and above, the system's.
     */
    public static void loadSettings(SharedPreferences prefs) {
        String theme = prefs.getString("theme", "light");
        if ("dark".equals(theme)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else if ("system".equals(theme)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }
}
