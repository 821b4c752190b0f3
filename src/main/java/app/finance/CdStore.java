/*
 * Keeps the user's saved CD list in memory and stores it as XML in two private app files.
 * cdStore.xml holds the whole list, and tempCdStore.xml holds one working CD. The first
 * getInstance call builds the single shared instance, which reads both files through readStore,
 * parseCdList and parseCd; when the temp file gives no entry, a CD built from app resources takes
 * its place. Callers change data through add, deselectAll and the live list from getCds. Nothing
 * reaches disk until save or saveTemp calls writeStore. getSelectedCd prefers a selected list
 * entry over the separate working CD.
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
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Handles user's saved CDs.
 */
public class CdStore {

    /**
     * Set once by the first getInstance call; the Context passed on later calls is not used.
     */
    private static CdStore instance;

    /**
     * Working CD kept apart from the list: saveTemp writes only this one, and getSelectedCd
     * returns it when no list entry is selected.
     */
    private CompoundCd selectedCd;
    /**
     * Raw list; every loop casts its elements to CompoundCd.
     */
    private ArrayList cds;

    private CdStore(Context context) {
        // readStore returns an empty list rather than null when the file is missing or cannot be
        // parsed.
        this.cds = readCdStore(context);

        ArrayList temp = readTempStore(context);
        // Only the first temp entry is used; any further entries are ignored.
        if (temp != null && temp.size() > 0) {
            selectedCd = (CompoundCd) temp.get(0);
        } else {
            selectedCd = createDefaultCd(context);
        }
    }

    /**
     * Builds a CD from app resources. Decimal resource strings are parsed with Locale.US whatever
     * the device locale is. The CD has an empty name and description, today as its start date, and
     * is marked selected.
     */
    private CompoundCd createDefaultCd(Context context) {
        Resources res = context.getResources();

        String sInitialAmt = res.getString(R.string.comp_cd_initial_amount);
        double initialAmt = FormatUtils.parseDouble(sInitialAmt, Locale.US);
        int monthsToSave = res.getInteger(R.integer.comp_cd_months_to_save);

        String sReturnRate = res.getString(R.string.comp_cd_return_rate);
        double returnRate = FormatUtils.parseDouble(sReturnRate, Locale.US);
        int compoundsPerYear = res.getInteger(R.integer.comp_cd_compounds_per_year);

        return new CompoundCd("", "", new Date(), initialAmt,
                monthsToSave, returnRate, compoundsPerYear, true);
    }

    /**
     * The first call fixes whose files are read; later calls return the same object.
     */
    public static CdStore getInstance(Context context) {
        if (instance == null) {
            instance = new CdStore(context);
        }

        return instance;
    }

    /**
     * Returns an empty list when the file is absent, empty or unparseable. A parse exception is
     * printed and leaves result as the empty list, so a partly built list is never returned.
     */
    private ArrayList readStore(boolean isTemp, Context context) {
        ArrayList result = new ArrayList();
        String cdXml = "";

        String cdXmlLoc;

        if (isTemp) {
            cdXmlLoc = "tempCdStore.xml";
        } else {
            cdXmlLoc = "cdStore.xml";
        }

        File file = new File(context.getFilesDir(), cdXmlLoc);
        if (file.exists()) {
            try {
                FileInputStream fis = context.openFileInput(cdXmlLoc);
                // Reads fill a buffer sized from the byte count until the file ends. An empty file
                // leaves cdXml without content, so parsing fails into the caught exception.
                if (fis.available() > 0) {
                    InputStreamReader isr = new InputStreamReader(fis);

                    char[] inputBuffer = new char[fis.available()];

                    int length = 0;
                    int count;
                    // The loop ends when read returns -1 at end of file, or 0 once the buffer is
                    // full, because the requested length is then zero. For example, with a
                    // 500-byte ASCII file, length reaches 500 and the next read asks for 0 chars.
                    while ((count = isr.read(inputBuffer, length, inputBuffer.length - length)) > 0) {
                        length += count;
                    }
                    cdXml = new String(inputBuffer, 0, length);
                    isr.close();
                }
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            XmlPullParserFactory factory = null;
            try {
                factory = XmlPullParserFactory.newInstance();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            factory.setNamespaceAware(true);

            XmlPullParser xpp = null;
            try {
                xpp = factory.newPullParser();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

            try {
                xpp.setInput(new StringReader(cdXml));
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            try {
                // nextTag skips the XML declaration and whitespace and stops on the root start
                // tag, which parseCdList requires to be cdData.
                xpp.nextTag();
                result = parseCdList(xpp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private ArrayList readCdStore(Context context) {
        return readStore(false, context);
    }

    private ArrayList readTempStore(Context context) {
        return readStore(true, context);
    }

    /**
     * Children may come in any order, because each one is matched by tag name. A missing child
     * keeps its default: null name and description, the current date, zero amount, months, rate
     * and count, and not selected. The _compoundType element carries compoundsPerYear.
     */
    private CompoundCd parseCd(XmlPullParser xpp) throws IOException, XmlPullParserException {
        NumberFormat formatter = NumberFormat.getInstance(Locale.US);
        String name = null;
        Date startDate = new Date();
        String desc = null;
        double initialAmount = 0;
        int monthsToSave = 0;
        double returnRate = 0;
        int compoundsPerYear = 0;
        boolean selected = false;

        xpp.require(XmlPullParser.START_TAG, null, "cd");
        // Each value read leaves the parser on that child's end tag, so the next END_TAG seen here
        // is the cd element's own end tag.
        while (xpp.next() != XmlPullParser.END_TAG) {
            if (xpp.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String elName = xpp.getName();
            switch (elName) {
                case "_name":
                    name = readElementValue(xpp, elName);
                    break;
                case "_startDate":
                    startDate = FormatUtils.parseDate(
                            readElementValue(xpp, elName), Locale.US);
                    break;
                case "_desc":
                    desc = readElementValue(xpp, elName);
                    break;
                case "_initialAmount":
                    initialAmount = FormatUtils.parseDouble(readElementValue(xpp, elName),
                            formatter);
                    break;
                case "_monthsToSave":
                    monthsToSave = FormatUtils.parseInt(readElementValue(xpp, elName),
                            formatter);
                    break;
                case "_returnRate":
                    returnRate = FormatUtils.parseDouble(readElementValue(xpp, elName),
                            formatter);
                    break;
                case "_compoundType":
                    compoundsPerYear = FormatUtils.parseInt(readElementValue(xpp, elName),
                            formatter);
                    break;
                case "_selected":
                    selected = Boolean.parseBoolean(readElementValue(xpp, elName));
                    break;
            }
        }

        return new CompoundCd(name, desc, startDate, initialAmount, monthsToSave,
                returnRate, compoundsPerYear, selected);
    }

    private String readElementValue(XmlPullParser xpp, String tagName) throws IOException,
            XmlPullParserException {
        // require throws when the parser is not on the expected tag; readStore catches this, and
        // the whole list load is abandoned.
        xpp.require(XmlPullParser.START_TAG, null, tagName);
        String value = readTextContent(xpp);
        xpp.require(XmlPullParser.END_TAG, null, tagName);
        return value;
    }

    /**
     * Only direct cd children become entries; any other element is skipped together with its
     * subtree.
     */
    private ArrayList parseCdList(XmlPullParser xpp) throws IOException, XmlPullParserException {
        ArrayList list = new ArrayList();
        xpp.require(XmlPullParser.START_TAG, null, "cdData");
        while (xpp.next() != XmlPullParser.END_TAG) {
            if (xpp.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = xpp.getName();
            // Starts by looking for the entry tag
            if (name.equals("cd")) {
                list.add(parseCd(xpp));
            } else {
                skipElement(xpp);
            }
        }
        return list;
    }

    /**
     * For an element with no text, the next event is END_TAG, so the method returns "" with the
     * parser already on the end tag that readElementValue then requires. When there is text,
     * nextTag moves past it to the end tag.
     */
    private String readTextContent(XmlPullParser xpp) throws IOException, XmlPullParserException {
        String result = "";
        if (xpp.next() == XmlPullParser.TEXT) {
            result = xpp.getText();
            xpp.nextTag();
        }
        return result;
    }

    /**
     * The whole document is built in memory, then written over the file. Any exception is printed
     * and not rethrown, so callers cannot tell a save failed. US NumberFormat adds grouping and
     * here keeps every fraction digit: 12345.6789 is stored as "12,345.6789". parseCd reads it
     * back with the same format.
     */
    private void writeStore(boolean isTemp, ArrayList cds,
                            Context context) {
        NumberFormat formatter = NumberFormat.getInstance(Locale.US);
        formatter.setMaximumFractionDigits(340);
        FileOutputStream fos;
        XmlSerializer serializer;

        try {
            serializer = Xml.newSerializer();

            String ns = null;
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(ns, "cdData");
            for (Object obj : cds) {
                CompoundCd cd = (CompoundCd) obj;
                serializer.startTag(ns, "cd");
                // Children are written in a different order than parseCd's cases, which is
                // harmless because reading matches them by name.
                serializer.startTag(ns, "_selected");
                serializer.text(Boolean.valueOf(cd.isSelected()).toString());
                serializer.endTag(ns, "_selected");
                serializer.startTag(ns, "_name");
                serializer.text(cd.getName());
                serializer.endTag(ns, "_name");
                serializer.startTag(ns, "_desc");
                serializer.text(cd.getDescription());
                serializer.endTag(ns, "_desc");
                serializer.startTag(ns, "_monthsToSave");
                serializer.text(formatter.format(cd.getMonthsToSave()));
                serializer.endTag(ns, "_monthsToSave");
                serializer.startTag(ns, "_compoundType");
                // compoundsPerYear goes under _compoundType, the tag parseCd maps back to it.
                serializer.text(formatter.format(cd.getCompoundsPerYear()));
                serializer.endTag(ns, "_compoundType");
                serializer.startTag(ns, "_initialAmount");
                serializer.text(formatter.format(cd.getInitialAmount()));
                serializer.endTag(ns, "_initialAmount");
                serializer.startTag(ns, "_returnRate");
                serializer.text(formatter.format(cd.getReturnRate()));
                serializer.endTag(ns, "_returnRate");
                serializer.startTag(ns, "_startDate");
                // Written with FormatUtils in Locale.US and read back by FormatUtils.parseDate in
                // the same locale.
                serializer.text(FormatUtils.formatDate(cd.getStartDate(), Locale.US));
                serializer.endTag(ns, "_startDate");
                serializer.endTag(ns, "cd");
            }
            serializer.endTag(ns, "cdData");
            serializer.endDocument();
            serializer.flush();

            byte[] buffer = writer.toString().getBytes();
            // The file is opened only now, so a failed build leaves it as it was.
            if (isTemp) {
                fos = context.openFileOutput("tempCdStore.xml", Context.MODE_PRIVATE);
            } else {
                fos = context.openFileOutput("cdStore.xml", Context.MODE_PRIVATE);
            }
            fos.write(buffer);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts nesting until the matching end tag. For <x><y/></x> starting on x: depth is 1, start
     * of y makes it 2, end of y makes it 1, end of x makes it 0. The parser ends on x's end tag.
     */
    private void skipElement(XmlPullParser xpp) throws IOException, XmlPullParserException {
        if (xpp.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (xpp.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Afterwards the new CD is the only selected list entry. deselectAll also replaces the working
     * CD with a new default. Nothing is saved until save is called.
     */
    public void add(CompoundCd cd, Context context) {
        if (cds == null) {
            cds = new ArrayList();
        } else {
            //there is no more than one selected cd at a given time
            deselectAll(context);
        }
        cd.setSelected(true);
        cds.add(cd);
    }

    /**
     * Checks uniqueness or existence!
     * Without checkForUniqueness, true if the name exists; with it, true if the name occurs more than once.
     */
    public boolean hasName(String name, boolean checkForUniqueness) {
        boolean result = false;
        // A null or empty name gives false. A name of only spaces is not empty and is compared as
        // "" after trimming.
        if (name != null && !name.isEmpty()) {
            int found = 0;
            for (Object obj : cds) {
                CompoundCd cd = (CompoundCd) obj;
                // Both sides are trimmed, so "Car" matches a stored "Car ".
                if (name.trim().equals(cd.getName().trim())) {
                    // In uniqueness mode, found counts matches, and only a second match returns
                    // true. A name stored once therefore gives false; with stored "Car" and "Car
                    // ", the second match makes found 2 and the result is true.
                    if (checkForUniqueness && ++found > 1) {
                        //duplicate
                        result = true;
                        break;
                    } else if (!checkForUniqueness) {
                        //exists
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the live list, so changes made by callers are what the next save writes.
     */
    public ArrayList getCds() {
        return cds;
    }

    /**
     * Scans in list order and returns the first selected entry; when there is none, it returns the
     * working CD.
     */
    public CompoundCd getSelectedCd() {
        CompoundCd cd = null;

        for (Object obj : cds) {
            CompoundCd selected = (CompoundCd) obj;
            if (selected.isSelected()) {
                cd = selected;
                break;
            }
        }

        return (cd == null) ? selectedCd : cd;
    }

    /**
     * Also true for an empty list.
     */
    public boolean isNoneSelected() {
        boolean noneSelected = true;
        for (Object obj : cds) {
            CompoundCd selected = (CompoundCd) obj;
            if (selected.isSelected()) {
                noneSelected = false;
                break;
            }
        }
        return noneSelected;
    }

    /**
     * Clears the flag on every entry and replaces the working CD with a fresh default, discarding
     * what it held.
     */
    public void deselectAll(Context context) {
        for (Object cd : cds) {
            ((CompoundCd) cd).setSelected(false);
        }
        selectedCd = createDefaultCd(context);
    }

    /**
     *  Calls the CD writer.
     */
    public void save(Context context) {
        // Overwrites cdStore.xml with the full list; a failure is only printed.
        writeStore(false, cds, context);
    }

    /**
     * Writes the working CD, not the selected list entry; the constructor reads it back as the
     * first temp entry.
     */
    public void saveTemp(Context context) {
        ArrayList tempStore = new ArrayList();
        tempStore.add(selectedCd);
        writeStore(true, tempStore, context);
    }
}
