/*
 * Exercises the plan store through the UI: saving the form as a named plan, then renaming, loading
 * and deleting plans from the list screen. It also checks that plans and the working form survive
 * a process reset. Tests seed the SavingsStore singleton directly and then move from screen to
 * screen by starting each activity from the Intent the previous one queued, so every navigation
 * target is asserted along the way. saveAs fills the save screen's two text fields and presses its
 * save item.
 */
package com.lorsanor.savingscalculator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import app.finance.RecurringDeposit;
import app.finance.SavingsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 10 to 15: saving, listing, loading, renaming and deleting plans, and keeping them.
 */
public class PlansTest extends AppTestBase {

    /**
     * Adds Car (5,000 over 24) and then House (60,000 over 120) and saves the store. Later tests
     * rely on Car being at position 0 and House at 1.
     */
    private static SavingsStore storeWithTwoPlans(CmmMainActivity main) {
        SavingsStore store = SavingsStore.getInstance(main);
        store.addSaving(new RecurringDeposit("Car", "small", new Date(), 5000, 24, 0, 100, 5, false), main);
        store.addSaving(new RecurringDeposit("House", "big", new Date(), 60000, 120, 0, 400, 5, false), main);
        store.saveSavings(main);
        return store;
    }

    /**
     * The load menu must queue the list activity, which is then started from that Intent.
     */
    private static CmmListActivity openList(CmmMainActivity main) {
        clickMenu(main, R.id.action_load);
        Intent intent = nextStarted(main);
        assertEquals(CmmListActivity.class.getName(), intent.getComponent().getClassName());
        return start(CmmListActivity.class, intent);
    }

    /**
     * getChildAt indexes the list's child views. These match adapter positions only while the
     * first row is on screen, as with the two plans used here.
     */
    private static View listRow(CmmListActivity list, int position) {
        return ((ListView) list.findViewById(android.R.id.list)).getChildAt(position);
    }

    /** Long-presses the row and picks the context menu entry at the index (0 Edit, 1 Delete). */
    private static void longPress(CmmListActivity list, int position, int entry) {
        // The context menu shows as a platform AlertDialog. Clicking its item at the given index
        // picks that entry without a real view.
        ListView view = list.findViewById(android.R.id.list);
        view.showContextMenuForChild(view.getChildAt(position));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, entry, 0);
        idle();
    }

    /**
     * Returns the save screen so the caller can read its dialogs or the Intent it started.
     */
    private static CmmSaveActivity saveAs(Intent intent, String name, String description) {
        CmmSaveActivity save = start(CmmSaveActivity.class, intent);
        type(save.findViewById(R.id.fragment_container), R.id.account_name, name);
        type(save.findViewById(R.id.fragment_container), R.id.account_description, description);
        clickMenu(save, R.id.save_save);
        return save;
    }

    @Test
    public void newSavesTheFormAsANamedPlan() {
        CmmMainActivity main = startMain();
        // The typed 8,000 goal is carried into the new plan as its 8000 target.
        type(page(main, 0), R.id.savings_goal, "8,000");
        clickMenu(main, R.id.menu_item_new);
        Intent intent = nextStarted(main);
        CmmSaveActivity save = saveAs(intent, "Boat", "summer");

        RecurringDeposit saved = SavingsStore.getInstance(main).getSelectedSaving();
        assertEquals("Boat", saved.getName());
        assertEquals("summer", saved.getDescription());
        assertEquals(8000, saved.getTargetAmount(), 0);
        // After saving, the app returns to the main screen with return_to_main_act set.
        Intent back = nextStarted(save);
        assertEquals(CmmMainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("return_to_main_act", false));

        clickMenu(main, R.id.menu_item_new);
        // Reusing "Boat" is refused with the name-in-use message, shown under the same
        // account_name_empty tag as an empty name.
        save = saveAs(nextStarted(main), "Boat", "");
        assertEquals(main.getString(R.string.account_name_in_use), dialogMessage(save, "account_name_empty"));
        clickMenu(main, R.id.menu_item_new);
        save = saveAs(nextStarted(main), "", "");
        assertEquals(main.getString(R.string.enter_account_name), dialogMessage(save, "account_name_empty"));
        // A refused save starts nothing, and the store still holds only Boat.
        assertNull(nextStarted(save));
        assertEquals(1, SavingsStore.getInstance(main).getSavings().size());
    }

    @Test
    public void editSavesANamedPlanInPlaceAndNamesAnUnnamedOne() throws Exception {
        CmmMainActivity main = startMain();
        clickMenu(main, R.id.menu_item_edit);
        Intent intent = nextStarted(main);
        assertEquals(CmmSaveActivity.class.getName(), intent.getComponent().getClassName());
        // On the unnamed working plan, edit opens the save screen, which names it Trip.
        saveAs(intent, "Trip", "");
        drainStarted(main);
        main.finish();

        main = startMain();
        // A new main screen shows the plan's name as the action bar subtitle.
        assertEquals("Trip", main.getSupportActionBar().getSubtitle());
        type(page(main, 0), R.id.savings_goal, "3,000");
        // Once the plan has a name, edit saves in place: no screen opens and a toast confirms it.
        clickMenu(main, R.id.menu_item_edit);
        assertNull(nextStarted(main));
        assertEquals(main.getString(R.string.changes_saved), ShadowToast.getTextOfLatestToast());
        // The store file keeps the goal as the formatted text "3,000", grouping comma included.
        String xml = new String(Files.readAllBytes(new File(main.getFilesDir(), "savingsStore.xml").toPath()));
        assertTrue(xml, xml.contains("<_savingsGoal>3,000</_savingsGoal>"));
    }

    @Test
    public void listLoadsThePlanWhoseNameIsTapped() {
        CmmMainActivity main = startMain();
        SavingsStore store = storeWithTwoPlans(main);
        main.recreate();
        CmmListActivity list = openList(main);
        assertEquals(2, ((ListView) list.findViewById(android.R.id.list)).getAdapter().getCount());

        // Tapping the name, not the radio button, both selects the plan and goes back to the main
        // screen with it loaded.
        listRow(list, 0).findViewById(R.id.selectable_account_name).performClick();
        idle();
        assertEquals("Car", store.getSelectedSaving().getName());
        Intent intent = nextStarted(list);
        assertEquals(CmmMainActivity.class.getName(), intent.getComponent().getClassName());
        CmmMainActivity loaded = start(CmmMainActivity.class, intent);
        assertEquals("5,000.00", text(page(loaded, 0), R.id.savings_goal));
    }

    @Test
    public void listEditRenamesTheSelectedPlan() {
        CmmMainActivity main = startMain();
        SavingsStore store = storeWithTwoPlans(main);
        CmmListActivity list = start(CmmListActivity.class, null);
        // The radio button selects Car without leaving the list, and the edit action then opens
        // the save screen for it.
        listRow(list, 0).findViewById(R.id.radio_button).performClick();
        clickMenu(list, R.id.action_edit);
        Intent intent = nextStarted(list);
        CmmSaveActivity save = saveAs(intent, "Van", "used");
        assertEquals(main.getString(R.string.saving_account), save.getSupportActionBar().getTitle());
        // The count stays at two and Van sits at position 0, so the rename replaced Car in place.
        assertEquals("Van", store.getSavings().size() == 2 ? ((RecurringDeposit) store.getSavings().get(0)).getName() : null);
        // Saving from the list's edit returns to the list, not the main screen.
        assertEquals(CmmListActivity.class.getName(), nextStarted(save).getComponent().getClassName());

        // Long-pressing row 1 and choosing Edit renames House to Flat and makes it the selected
        // plan.
        longPress(list, 1, 0);
        saveAs(nextStarted(list), "Flat", "");
        assertEquals("Flat", store.getSelectedSaving().getName());
    }

    @Test
    public void deleteAsksFirstAndNeedsASelection() {
        CmmMainActivity main = startMain();
        SavingsStore store = storeWithTwoPlans(main);
        // With no plan selected, the menu's delete has nothing to act on.
        store.resetSelection(main);
        CmmListActivity list = start(CmmListActivity.class, null);
        clickMenu(list, R.id.action_delete);
        assertEquals(main.getString(R.string.select_plan), dialogMessage(list, "dialog_alert"));

        // Delete from the long-press menu asks first, and declining keeps both plans.
        longPress(list, 1, 1);
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ((DialogFragment) list.getSupportFragmentManager()
                .findFragmentByTag("dialog_confirm")).getDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, store.getSavings().size());

        // The long press left House selected, so the menu's delete now targets it. Confirming
        // leaves only Car, shows the toast and shrinks the list to one row.
        clickMenu(list, R.id.action_delete);
        confirm = (androidx.appcompat.app.AlertDialog) ((DialogFragment) list.getSupportFragmentManager()
                .findFragmentByTag("dialog_confirm")).getDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, store.getSavings().size());
        assertEquals("Car", ((RecurringDeposit) store.getSavings().get(0)).getName());
        assertEquals(main.getString(R.string.delete_item), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ListView) list.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void plansSelectionAndWorkingPlanOutliveTheProcess() throws Exception {
        // The controller is kept so the screen can be paused and stopped before the reset.
        ActivityController<CmmMainActivity> first = Robolectric.buildActivity(CmmMainActivity.class).setup();
        idle();
        View form = page(first.get(), 0);
        type(form, R.id.savings_goal, "7,000");
        pressDone(form, R.id.interest_rate);
        // The screen stops before the process state is reset, and the 7,000 goal is expected back
        // on the next start.
        first.pause().stop();
        resetProcessState();

        CmmMainActivity second = startMain();
        assertEquals("7,000.00", text(page(second, 0), R.id.savings_goal));
        SavingsStore store = storeWithTwoPlans(second);
        store.getSelectedSaving();
        resetProcessState();

        CmmMainActivity third = startMain();
        store = SavingsStore.getInstance(third);
        assertEquals(2, store.getSavings().size());
        // House, added last, is the selected plan after the reset, Car is not selected, and the
        // form shows House's 60,000 goal.
        assertEquals("House", store.getSelectedSaving().getName());
        assertFalse(((RecurringDeposit) store.getSavings().get(0)).isSelected());
        assertEquals("60,000.00", text(page(third, 0), R.id.savings_goal));
    }
}
