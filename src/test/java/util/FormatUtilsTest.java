/*
 * Tests pinning how FormatUtils and PeriodOptions behave. Numbers formatted for display must parse
 * back to the same value. The store formats use US numbers and dates, and bad input gives a
 * fallback instead of an exception. Duration and compounding text come from the app's resources,
 * and the theme preference sets the AppCompat night mode.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import ui.PeriodOptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Formatting and parsing that the forms, lists, stores and share text rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class FormatUtilsTest {

    @Test
    public void parseNumberReadsBackWhatIsFormatted() {
        // The exact strings expect the default locale to group with commas and use a dot for
        // decimals.
        assertEquals("1,234.50", FormatUtils.formatNumber(1234.5, 2));
        assertEquals(1234.5, FormatUtils.parseNumber(FormatUtils.formatNumber(1234.5, 2)), 0);
        // formatWhole keeps all four decimals here, while formatNumber pads or cuts to the count
        // it is given.
        assertEquals("1,234.5678", FormatUtils.formatWhole(1234.5678));
        assertEquals(1234.5678, FormatUtils.parseNumber(FormatUtils.formatWhole(1234.5678)), 0);
        // Whatever formatAmount puts around the number, parseNumber must get -1234.5 back with its
        // sign.
        assertEquals(-1234.5, FormatUtils.parseNumber(FormatUtils.formatAmount(-1234.5)), 0);
        assertEquals(5.125, FormatUtils.parseNumber(FormatUtils.formatPercent(5.125)), 0);
        // Empty or non-numeric text gives 0 rather than throwing.
        assertEquals(0, FormatUtils.parseNumber(""), 0);
        assertEquals(0, FormatUtils.parseNumber("abc"), 0);
    }

    @Test
    public void storeFormatsParseInUsNumbersAndDates() {
        NumberFormat us = NumberFormat.getInstance(Locale.US);
        // A default NumberFormat shows at most three fraction digits, so 12345.6789 is written as
        // 12,345.679 and reads back as 12345.679.
        assertEquals(12345.679, FormatUtils.parseDouble(us.format(12345.6789), us), 0);
        assertEquals(24, FormatUtils.parseInt("24", us));
        assertEquals(0, FormatUtils.parseDouble("none", Locale.US), 0);
        Date date = new Date(1234567890123L);
        // The round trip compares exact Dates, so formatDate has to keep the milliseconds.
        assertEquals(date, FormatUtils.parseDate(FormatUtils.formatDate(date, Locale.US), Locale.US));
        // A bad date string must not throw; the test only requires a result later than the sample
        // date.
        assertTrue(FormatUtils.parseDate("bad", Locale.US).getTime() > date.getTime());
    }

    @Test
    public void durationsAndCompoundingReadFromResources() {
        Context context = RuntimeEnvironment.getApplication();
        // With 12 as the third argument, 27 splits into 27 / 12 = 2 years and 27 % 12 = 3 months.
        // The next lines check the singular forms and the plural used for zero.
        assertEquals("2 years 3 months", FormatUtils.formatDuration(27, context, 12));
        assertEquals("1 year", FormatUtils.formatDuration(12, context, 12));
        assertEquals("1 month", FormatUtils.formatDuration(1, context, 12));
        assertEquals("0 months", FormatUtils.formatDuration(0, context, 12));
        // Compounding counts map to resource labels: 4 gives Quarterly and 365 gives Daily.
        assertEquals("Quarterly", FormatUtils.formatCompounding(context, 4));
        assertEquals("Daily", FormatUtils.formatCompounding(context, 365));
    }

    @Test
    public void periodOptionsSelectByValue() {
        String[] values = RuntimeEnvironment.getApplication().getResources().getStringArray(com.lorsanor.savingscalculator.R.array.period_values);
        // The same array serves as both labels and values. The value 4 sits at index 2, index 4
        // holds 365, and a value that is not in the array, such as 7, falls back to index 0.
        PeriodOptions options = new PeriodOptions(values, values, 4);
        assertEquals(2, options.getSelectedIndex());
        options.setSelectedIndex(4);
        assertEquals(365, options.getSelectedValue());
        assertEquals(0, new PeriodOptions(values, values, 7).getSelectedIndex());
    }

    @Test
    public void themeSettingSetsTheNightMode() {
        // A new preferences file with no theme entry must give MODE_NIGHT_NO.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("t", 0);
        FormatUtils.loadSettings(prefs);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        prefs.edit().putString("theme", "system").commit();
        FormatUtils.loadSettings(prefs);
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }
}
