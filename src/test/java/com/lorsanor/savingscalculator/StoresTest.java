/*
 * Tests for the CD store and the savings store, run against the Robolectric application context.
 * The round-trip tests follow one order: fill the store, save the main file and the temp working
 * item, call resetProcessState, then get a new instance and check every field it read back. They
 * also check that a description of null leaves the last saved file in place, and that a file that
 * is not XML loads as an empty list. The selection test shows that adding an item selects it and
 * deselects the others, and that deselecting brings in a new working item with the default amount
 * of 10000.
 */
package com.lorsanor.savingscalculator;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.Date;

import app.finance.CdStore;
import app.finance.CompoundCd;
import app.finance.RecurringDeposit;
import app.finance.SavingsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The stores behind jobs 10 to 16: their XML files and their selection and name rules.
 */
public class StoresTest extends AppTestBase {
    /**
     * Both stores read and write their files through this context, so the files the test writes
     * are the ones the stores load.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cdsRoundTripThroughTheirFiles() throws Exception {
        CdStore store = CdStore.getInstance(context);
        // A fixed time with a 123 ms part: the Date assert below compares exact milliseconds, so
        // the file format must keep them.
        Date start = new Date(1234567890123L);
        // Four decimals, compared with a delta of 0, so the stored amount may not lose precision.
        store.add(new CompoundCd("Gold", "three years", start, 12345.6789, 36, 4.25, 4, false), context);
        // Adding selects the new CD, so it is deselected here; getSelectedCd then returns the
        // separate working CD, and its 555 can only come back through saveTemp.
        store.deselectAll(context);
        store.getSelectedCd().setInitialAmount(555);
        store.save(context);
        store.saveTemp(context);
        resetProcessState();

        store = CdStore.getInstance(context);
        CompoundCd cd = (CompoundCd) store.getCds().get(0);
        assertEquals("Gold", cd.getName());
        assertEquals("three years", cd.getDescription());
        assertEquals(start, cd.getStartDate());
        assertEquals(12345.6789, cd.getInitialAmount(), 0);
        assertEquals(36, cd.getMonthsToSave());
        assertEquals(4.25, cd.getReturnRate(), 0);
        assertEquals(4, cd.getCompoundsPerYear());
        assertFalse(cd.isSelected());
        assertEquals(555, store.getSelectedCd().getInitialAmount(), 0);

        // A CD the serializer can't write leaves the saved file as it was.
        cd.setDescription(null);
        // The save should fail on the null, so the reload below must still find the file written
        // before, with the name Gold.
        store.save(context);
        resetProcessState();
        assertEquals("Gold", ((CompoundCd) CdStore.getInstance(context).getCds().get(0)).getName());

        // Mode 0 is Context.MODE_PRIVATE, so this replaces the whole store file with text that
        // cannot be parsed.
        try (FileOutputStream out = context.openFileOutput("cdStore.xml", 0)) {
            out.write("not a store".getBytes());
        }
        resetProcessState();
        // Loading the unreadable file must give an empty list, not an exception.
        assertTrue(CdStore.getInstance(context).getCds().isEmpty());
    }

    @Test
    public void cdSelectionAndNameRules() {
        CdStore store = CdStore.getInstance(context);
        CompoundCd working = store.getSelectedCd();
        // The test needs a store with nothing selected at the start.
        assertTrue(store.isNoneSelected());
        CompoundCd a = new CompoundCd("A", "", new Date(), 100, 12, 1, 12, false);
        // The name differs from a's only by a trailing space.
        CompoundCd b = new CompoundCd("A ", "", new Date(), 100, 12, 1, 12, false);
        store.add(a, context);
        // The name is compared after trimming. With true as the second argument, the single CD
        // named A, which is selected, gives false; once b is added and a is deselected, the same
        // call gives true.
        assertTrue(store.hasName(" A", false));
        assertFalse(store.hasName("A", true));
        store.add(b, context);
        assertTrue(store.hasName("A", true));
        assertFalse(a.isSelected());
        // The selected CD is the very object that was added, not a copy.
        assertSame(b, store.getSelectedCd());

        store.deselectAll(context);
        assertTrue(store.isNoneSelected());
        // deselectAll puts in a new working CD instead of clearing the old one, and that new CD
        // starts at 10000.
        assertNotSame(working, store.getSelectedCd());
        assertEquals(10000, store.getSelectedCd().getInitialAmount(), 0);
    }

    @Test
    public void savingsRoundTripThroughTheirFiles() throws Exception {
        SavingsStore store = SavingsStore.getInstance(context);
        Date start = new Date(1234567890123L);
        store.addSaving(new RecurringDeposit("Car", "red", start, 9000.5, 30, 1234.5678, 150, 3.5, false), context);
        store.resetSelection(context);
        // This target exists only on the working plan, so the 4321 checked after the reload shows
        // that saveTempSavings worked.
        store.getSelectedSaving().setTargetAmount(4321);
        store.saveSavings(context);
        store.saveTempSavings(context);
        resetProcessState();

        store = SavingsStore.getInstance(context);
        RecurringDeposit saved = (RecurringDeposit) store.getSavings().get(0);
        assertEquals("Car", saved.getName());
        assertEquals("red", saved.getDescription());
        assertEquals(start, saved.getStartDate());
        assertEquals(9000.5, saved.getTargetAmount(), 0);
        assertEquals(30, saved.getMonthsToSave());
        assertEquals(1234.5678, saved.getInitialAmount(), 0);
        assertEquals(150, saved.getMonthlyDeposit(), 0);
        assertEquals(3.5, saved.getReturnRate(), 0);
        assertFalse(saved.isSelected());
        assertEquals(4321, store.getSelectedSaving().getTargetAmount(), 0);
        assertTrue(store.containsName("Car ", false));
        // With true, an exact match on the one stored plan, which is not selected, gives false.
        assertFalse(store.containsName("Car", true));
        // An empty name matches nothing.
        assertFalse(store.containsName("", false));

        // A plan the serializer can't write leaves the saved file as it was.
        saved.setDescription(null);
        store.saveSavings(context);
        resetProcessState();
        store = SavingsStore.getInstance(context);
        saved = (RecurringDeposit) store.getSavings().get(0);
        assertEquals("Car", saved.getName());

        // Adding Van must deselect the Car object still held in saved and make Van the selected
        // plan.
        store.addSaving(new RecurringDeposit("Van", "", start, 900, 30, 0, 50, 1, false), context);
        assertFalse(saved.isSelected());
        assertEquals("Van", store.getSelectedSaving().getName());
        store.resetSelection(context);
        assertTrue(store.noneSelected());
        assertEquals(10000, store.getSelectedSaving().getTargetAmount(), 0);
    }
}
