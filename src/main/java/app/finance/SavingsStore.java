/*
 * Keeps one shared list of RecurringDeposit savings plans plus a default plan, and saves both as
 * XML in the app's private files. The first getInstance call builds the store. It reads
 * savingsStore.xml into the list and tempSavingsStore.xml for the default, and builds the default
 * from resource strings when that temp file yields no entry. Callers change the list through
 * addSaving, resetSelection or the list returned by getSavings. Nothing reaches disk until
 * saveSavings or saveTempSavings rewrites the matching file.
 */
package app.finance;

import com.lorsanor.savingscalculator.R;
import util.FormatUtils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class SavingsStore {

    /**
     * Created on the first getInstance call and returned unchanged afterwards.
     */
    private static SavingsStore instance = null;

    /**
     * Raw list whose elements are cast to RecurringDeposit wherever they are read.
     */
    private ArrayList savings;
    /**
     * Returned by getSelectedSaving when no listed plan is selected; it is the only entry
     * saveTempSavings writes.
     */
    private RecurringDeposit defaultSaving;

    private SavingsStore(Context context) {
        savings = loadSavings(false, context);
        ArrayList tempSavingsList = loadSavings(true, context);

        // saveTempSavings writes a single entry, so only the first parsed element is used; an
        // empty or unreadable temp file falls through to createDefault.
        if (tempSavingsList != null && tempSavingsList.size() > 0) {
            defaultSaving = (RecurringDeposit)tempSavingsList.get(0);
        } else {
            defaultSaving = createDefault(context);
        }
    }

    /**
     * Each label-prefix resource string is parsed as a US-formatted number, so that string's text
     * decides the default value. The plan has an empty name and description, the current date, and
     * is marked selected.
     */
    private RecurringDeposit createDefault(Context context) {
        Resources resources = context.getResources();

        String lblInitialAmountPrefix = resources.getString(R.string.lbl_initial_amount_prefix);
        double defaultInitialAmount = FormatUtils.parseDouble(lblInitialAmountPrefix, Locale.US);

        int monthsToSave = resources.getInteger(R.integer.default_months_to_save);

        String lblMonthlySavingsPrefix = resources.getString(R.string.lbl_monthly_savings_prefix);
        double defaultMonthlySavings = FormatUtils.parseDouble(lblMonthlySavingsPrefix, Locale.US);

        String lblReturnRatePrefix = resources.getString(R.string.lbl_return_rate_prefix);
        double defaultReturnRate = FormatUtils.parseDouble(lblReturnRatePrefix, Locale.US);

        String lblGoalPrefix = resources.getString(R.string.lbl_goal_prefix);
        double defaultSavingsGoal = FormatUtils.parseDouble(lblGoalPrefix, Locale.US);

        return new RecurringDeposit("", "", new Date(), defaultSavingsGoal, monthsToSave, defaultInitialAmount, defaultMonthlySavings, defaultReturnRate, true);
    }

    /**
     * The context is used only when the instance is first built; later calls ignore it.
     */
    public static SavingsStore getInstance(Context context) {
        if (instance == null) {
            instance = new SavingsStore(context);
        }

        return instance;
    }

    /**
     * A missing file gives an empty list. A read or parse failure is printed and also leaves the
     * list empty, so entries parsed before an error are dropped rather than returned.
     */
    private ArrayList loadSavings(boolean isTemp, Context context) {
        ArrayList list = new ArrayList();

        String fileName = isTemp ? "tempSavingsStore.xml" : "savingsStore.xml";

        File file = new File(context.getFilesDir(), fileName);
        if (file.exists()) {

            FileInputStream fis = null;

            String xmlText = "";

            try {
                fis = isTemp ? context.openFileInput("tempSavingsStore.xml") : context.openFileInput("savingsStore.xml");

                if (fis.available() > 0) {
                    InputStreamReader isr = new InputStreamReader(fis);
                    // The buffer is sized from the byte count available() reports. The loop ends
                    // when read returns -1 at end of stream, or 0 once the requested length
                    // reaches zero because the buffer is full.
                    char[] inputBuffer = new char[fis.available()];
                    int length = 0;
                    int count;
                    while ((count = isr.read(inputBuffer, length, inputBuffer.length - length)) > 0) {
                        length += count;
                    }
                    xmlText = new String(inputBuffer, 0, length);
                    isr.close();
                }

                fis.close();

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            XmlPullParserFactory factory = null;
            try {
                factory = XmlPullParserFactory.newInstance();
            } catch (XmlPullParserException ex) {
                ex.printStackTrace();
            }

            // If the factory could not be created this throws NullPointerException, which nothing
            // in this method catches.
            Objects.requireNonNull(factory);

            // The require calls pass a null namespace, which matches a tag in any namespace.
            factory.setNamespaceAware(true);

            XmlPullParser parser = null;

            try {
                parser = factory.newPullParser();
            } catch (XmlPullParserException ex) {
                ex.printStackTrace();
            }

            try {
                Objects.requireNonNull(parser).setInput(new StringReader(xmlText));
            } catch (XmlPullParserException ex) {
                ex.printStackTrace();
            }

            try {
                Objects.requireNonNull(parser).nextTag();
                list = readSavingsList(parser);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        return list;
    }

    /**
     * Expects the parser on the start tag named tagName and leaves it on the matching end tag, so
     * the caller's next() moves past the field.
     */
    private String readTaggedText(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, tagName);
        String value = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, tagName);

        return value;
    }

    /**
     * The root must be savingsData. Each saving child ends on its own end tag and other children
     * are consumed by skipElement, so the first END_TAG that next() returns here is the root's.
     * Text and whitespace events are passed over.
     */
    private ArrayList readSavingsList(XmlPullParser parser) throws IOException, XmlPullParserException {

        ArrayList array = new ArrayList();

        parser.require(XmlPullParser.START_TAG, null, "savingsData");

        while (true) {

            if (parser.next() == XmlPullParser.END_TAG) {
                return array;
            }

            int eventType = parser.getEventType();

            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }

            String tagName = parser.getName();
            if (tagName.equals("saving")) {
                array.add(readSaving(parser));
            } else {
                skipElement(parser);
            }
        }
    }

    /**
     * A field missing from the element keeps its initial value: a null name and description, 0 for
     * the numbers, the current date and selected false.
     */
    private RecurringDeposit readSaving(XmlPullParser parser) throws IOException, XmlPullParserException {
        String name = null;
        Date startDate;
        String description = null;
        double savingsGoal = 0.0;
        double initialAmount = 0.0;
        double monthlySavings = 0.0;
        double returnRate = 0.0;
        int monthsToSave = 0;
        boolean selected = false;

        // Uses the same US locale that writeSavings formats numbers with.
        NumberFormat nf = NumberFormat.getInstance(Locale.US);

        startDate = new Date();

        parser.require(XmlPullParser.START_TAG, null, "saving");

        // Each case leaves the parser on its field's end tag, so the loop stops at the END_TAG of
        // saving itself.
        while (parser.next() != XmlPullParser.END_TAG) {
            int eventType = parser.getEventType();

            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }

            String tagName = parser.getName();

            switch (tagName) {
                case "_name":
                    name = readTaggedText(parser, tagName);
                    break;
                case "_savingsGoal":
                    savingsGoal = FormatUtils.parseDouble(readTaggedText(parser, tagName), nf);
                    break;
                case "_monthsToSave":
                    monthsToSave = FormatUtils.parseInt(readTaggedText(parser, tagName), nf);
                    break;
                case "_initialAmount":
                    initialAmount = FormatUtils.parseDouble(readTaggedText(parser, tagName), nf);
                    break;
                case "_monthlySavings":
                    monthlySavings = FormatUtils.parseDouble(readTaggedText(parser, tagName), nf);
                    break;
                case "_returnRate":
                    returnRate = FormatUtils.parseDouble(readTaggedText(parser, tagName), nf);
                    break;
                case "_desc":
                    description = readTaggedText(parser, tagName);
                    break;
                case "_startDate":
                    startDate = FormatUtils.parseDate(readTaggedText(parser, tagName), Locale.US);
                    break;
                case "_selected":
                    selected = Boolean.parseBoolean(readTaggedText(parser, tagName));
                    break;
            }
        }

        return new RecurringDeposit(name, description, startDate, savingsGoal, monthsToSave, initialAmount, monthlySavings, returnRate, selected);
    }

    /**
     * For an empty element such as <_desc></_desc>, next() returns END_TAG at once, so "" is
     * returned and the parser already sits where readTaggedText's second require expects it.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Fields are written in a different order from the one readSaving lists, which does not matter
     * because readSaving matches each field by tag name.
     */
    private void writeSavings(boolean isTemp, ArrayList list, Context context) {
        // NumberFormat for Locale.US groups thousands; every fraction digit is kept, so 1234.5678 is
        // written as "1,234.5678".
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setMaximumFractionDigits(340);

        try {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);
            // Declares UTF-8 and standalone="yes" in the XML prolog.
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "savingsData");
            Iterator iterator = list.iterator();

            while (iterator.hasNext()) {
                RecurringDeposit saving = (RecurringDeposit) iterator.next();
                serializer.startTag(null, "saving");
                serializer.startTag(null, "_selected");
                serializer.text(Boolean.valueOf(saving.isSelected()).toString());
                serializer.endTag(null, "_selected");
                serializer.startTag(null, "_name");
                serializer.text(saving.getName());
                serializer.endTag(null, "_name");
                serializer.startTag(null, "_desc");
                serializer.text(saving.getDescription());
                serializer.endTag(null, "_desc");
                serializer.startTag(null, "_savingsGoal");
                serializer.text(nf.format(saving.getTargetAmount()));
                serializer.endTag(null, "_savingsGoal");
                serializer.startTag(null, "_monthsToSave");
                // The integer month count goes through the same grouping formatter, so 1200 is
                // written as "1,200".
                serializer.text(nf.format(saving.getMonthsToSave()));
                serializer.endTag(null, "_monthsToSave");
                serializer.startTag(null, "_initialAmount");
                serializer.text(nf.format(saving.getInitialAmount()));
                serializer.endTag(null, "_initialAmount");
                serializer.startTag(null, "_monthlySavings");
                serializer.text(nf.format(saving.getMonthlyDeposit()));
                serializer.endTag(null, "_monthlySavings");
                serializer.startTag(null, "_returnRate");
                serializer.text(nf.format(saving.getReturnRate()));
                serializer.endTag(null, "_returnRate");
                serializer.startTag(null, "_startDate");
                serializer.text(FormatUtils.formatDate(saving.getStartDate(), Locale.US));
                serializer.endTag(null, "_startDate");
                serializer.endTag(null, "saving");
            }

            serializer.endTag(null, "savingsData");
            serializer.endDocument();
            serializer.flush();

            // The whole document is converted to bytes before the output file is opened.
            byte[] b = writer.toString().getBytes();
            // Private mode replaces any existing file. The document is built in memory first and
            // only then written, so a failed build leaves the file as it was.
            FileOutputStream fos = isTemp ? context.openFileOutput("tempSavingsStore.xml", Context.MODE_PRIVATE) : context.openFileOutput("savingsStore.xml", Context.MODE_PRIVATE);
            fos.write(b);
            fos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    // Skips the current element including all nested children.
    private void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Must be called while positioned on a START_TAG.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        } else {
            // Counts open elements. For <a><b/></a> starting at a: b's start makes 2, b's end
            // makes 1 and a's end makes 0, leaving the parser on a's END_TAG as readSavingsList
            // requires.
            int depth = 1;

            while (depth != 0) {
                switch (parser.next()) {
                    case XmlPullParser.END_TAG:
                        --depth;
                        break;
                    case XmlPullParser.START_TAG:
                        ++depth;
                }
            }

        }
    }

    /**
     * Clears every other selection before marking the new plan, so afterwards the new plan is the
     * selected one. The change is kept in memory only until saveSavings is called.
     */
    public void addSaving(RecurringDeposit saving, Context context) {
        if (savings == null) {
            savings = new ArrayList();
        } else {
            // resetSelection also rebuilds defaultSaving from resources, replacing any default
            // loaded from the temp file.
            resetSelection(context);
        }

        saving.setSelected(true);

        savings.add(saving);
    }

    // When checkForUniqueness is set, the first matching entry is ignored and only a second match
    // counts.
    public boolean containsName(String name, boolean checkForUniqueness) {
        boolean alreadyUsed = false;

        // A null or empty name always counts as unused.
        if (name == null || name.isEmpty()) {
            return alreadyUsed;
        }

        int instanceCount = 0;

        Iterator iterator = savings.iterator();
        Investment saving;

        // Both sides are trimmed before comparing, so " Plan" matches "Plan ". With
        // checkForUniqueness, the list [A, A] returns true on the second match, while [A] returns
        // false. The loop stops as soon as a counted match is found.
        do {
            if (!iterator.hasNext()) {
                return alreadyUsed;
            }

            saving = (RecurringDeposit) iterator.next();
            if (name.trim().equals(saving.getName().trim())) {
                if (checkForUniqueness) {
                    ++instanceCount;
                    if (instanceCount > 1) {
                        alreadyUsed = true;
                    }
                } else {
                    alreadyUsed = true;
                }
            }
        } while (!alreadyUsed);

        return alreadyUsed;
    }

    /**
     * Returns the first selected plan in list order, or defaultSaving when none is selected, so
     * the result is never null.
     */
    public RecurringDeposit getSelectedSaving() {
        RecurringDeposit savingToReturn = null;

        Iterator iterator = savings.iterator();

        while (iterator.hasNext()) {
            RecurringDeposit saving = (RecurringDeposit) iterator.next();
            if (saving.isSelected()) {
                savingToReturn = saving;
                break;
            }
        }

        return savingToReturn == null ? defaultSaving : savingToReturn;
    }

    /**
     * This is the live list, not a copy; edits made through it are written by the next
     * saveSavings.
     */
    public ArrayList getSavings() {
        return savings;
    }

    /**
     * True for an empty list as well.
     */
    public boolean noneSelected() {
        boolean none = true;

        Iterator iterator = savings.iterator();

        while (iterator.hasNext()) {
            RecurringDeposit saving = (RecurringDeposit) iterator.next();
            if (saving.isSelected()) {
                none = false;
                break;
            }
        }

        return none;
    }

    /**
     * After this, getSelectedSaving returns the freshly built default until a listed plan is
     * selected again.
     */
    public void resetSelection(Context context) {
        Iterator iterator = savings.iterator();

        while (iterator.hasNext()) {
            RecurringDeposit saving = (RecurringDeposit) iterator.next();
            saving.setSelected(false);
        }

        defaultSaving = createDefault(context);
    }

    /**
     * Overwrites savingsStore.xml with the full list, selection flags included.
     */
    public void saveSavings(Context context) {
        writeSavings(false, savings, context);
    }

    /**
     * Writes the one-element list the constructor reads back as defaultSaving on the next start.
     */
    public void saveTempSavings(Context context) {
        ArrayList list = new ArrayList();
        list.add(defaultSaving);

        writeSavings(true, list, context);
    }

}
