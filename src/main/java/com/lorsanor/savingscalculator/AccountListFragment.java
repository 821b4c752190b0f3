/*
 * Shows either the saved CDs or the savings plans as a list with one selectable row, chosen by the
 * boolean argument "cd_calculator". onCreate builds the matching adapter over the list taken from
 * CdStore or SavingsStore. Every other method branches on cdMode to reach that one adapter, and
 * the other adapter stays null. A row can be selected by its radio button, its name, a tap on the
 * list or a long-press; each of these sets the selected flag on the items, saves the store and
 * redraws. The host reads the selection through hasSelection, starts deletion with confirmDelete,
 * and receives context-menu actions and name taps through SelectionListener.
 */
package com.lorsanor.savingscalculator;

import dialog.ConfirmDialog;
import dialog.MessageDialog;
import app.finance.CdStore;
import app.finance.CompoundCd;
import app.finance.RecurringDeposit;
import app.finance.SavingsStore;
import util.FormatUtils;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;

public class AccountListFragment extends ListFragment implements
        AdapterView.OnItemClickListener {

    private AbsListView listView;

    CdListAdapter cdAdapter;
    LoanListAdapter loanAdapter;
    SelectionListener selectionListener;
    /**
     * Read once in onCreate. It decides which of the two adapters exists, so it must not change
     * afterwards.
     */
    boolean cdMode = false;

    /**
     * Handles the ConfirmDialog result registered in confirmDelete. Only the "1969" key with
     * "result_tag" equal to RESULT_OK deletes, so a cancel or any other result leaves the list as
     * it is.
     */
    private void onConfirmResult(String tag, Bundle data) {
        if (tag.equals("1969")) {
            int result = data.getInt("result_tag");
            if (result == Activity.RESULT_OK) {
                if (cdMode) {
                    cdAdapter.deleteSelected();
                } else {
                    loanAdapter.deleteSelected();
                }
                Resources res = requireActivity().getResources();
                // The toast is shown only on the confirmed path, after the adapter has removed the
                // row and saved the store.
                Toast.makeText(getActivity(), res.getString(R.string.delete_item), Toast.LENGTH_SHORT).show();

            }
        }
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (cdMode) {
            cdAdapter.selectRow(v);
        } else {
            loanAdapter.selectRow(v);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only the edit and delete items are forwarded, and only when a listener is set. Any other
        // case goes to the default handling in super.
        if (item.getItemId() == R.id.deposit_plan_action_delete
                || item.getItemId() == R.id.deposit_plan_action_edit) {
            if (selectionListener != null) {
                selectionListener.onContextAction(item);
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when no bundle was set, so the host must always supply one. A
        // missing "cd_calculator" key means savings mode.
        Bundle args = requireArguments();
        cdMode = args.getBoolean("cd_calculator", false);
        if (cdMode) {
            CdStore cdStore = CdStore.getInstance(getActivity());
            ArrayList cds = cdStore.getCds();
            cdAdapter = new CdListAdapter(cds);
            setListAdapter(cdAdapter);
        } else {
            SavingsStore savings = SavingsStore.getInstance(getActivity());
            ArrayList loans = savings.getSavings();
            loanAdapter = new LoanListAdapter(loans);
            setListAdapter(loanAdapter);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = requireActivity().getMenuInflater();
        inflater.inflate(R.menu.deposit_plan_action_menu, menu);
        if (cdMode) {
            cdAdapter.selectRow(((AdapterView.AdapterContextMenuInfo) menuInfo).targetView);
        } else {
            loanAdapter.selectRow(((AdapterView.AdapterContextMenuInfo) menuInfo).targetView);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_deposit_list, container, false);
        // This view must have the id android.R.id.list, because that is the list ListFragment
        // binds its adapter to.
        listView = root.findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        // Enables the long-press menu that onCreateContextMenu fills.
        registerForContextMenu(listView);
        return root;
    }

    /**
     * Returns true when a row is selected. Otherwise it shows the select-plan message and returns
     * false, so callers only need to check the result.
     */
    public boolean hasSelection() {
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        Resources res = requireActivity().getResources();
        boolean ok = true;
        if (cdMode) {
            if (cdAdapter.selectedIndex < 0) {
                ok = false;
            }
        } else {
            if (loanAdapter.selectedIndex < 0) {
                ok = false;
            }
        }
        if (!ok) {
            MessageDialog.newInstance(res.getString(R.string.select_plan)).show(fm, "dialog_alert");
        }
        return ok;
    }

    /**
     * Checks the selection the same way hasSelection does, and asks for confirmation only when a
     * row is selected.
     */
    public void confirmDelete() {
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        Resources res = requireActivity().getResources();
        boolean ok = true;
        if (cdMode) {
            if (cdAdapter.selectedIndex < 0) {
                ok = false;
            }
        } else {
            if (loanAdapter.selectedIndex < 0) {
                ok = false;
            }
        }
        if (!ok) {
            MessageDialog.newInstance(res.getString(R.string.select_plan)).show(fm, "dialog_alert");
        } else {
            DialogFragment dlg = ConfirmDialog.newInstance(
                    "",
                    res.getString(R.string.delete_plan),
                    "1969");
            // The listener is registered before the dialog is shown and is tied to this fragment's
            // lifecycle. The dialog must post its result under the same "1969" key passed to
            // newInstance.
            fm.setFragmentResultListener("1969", this, (k, b) -> onConfirmResult(k, b));
            dlg.show(fm, "dialog_confirm");
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
    }

    public interface SelectionListener {
        void onContextAction(MenuItem item);

        void onListChanged();
    }

    /**
     * Adapter over the CompoundCd list. selectedIndex is -1 when nothing is selected and otherwise
     * holds the position of the selected row.
     */
    private class CdListAdapter extends ArrayAdapter {

        final ArrayList items;
        int selectedIndex = -1;

        public CdListAdapter(ArrayList loans) {
            // Resource 0 is never inflated, because getView inflates its own rows.
            super(getActivity(), 0, loans);
            items = loans;
        }

        /**
         * row is the name TextView. The view two parents up is taken as the row holding the radio
         * button, so this depends on the view nesting in account_list_item.
         */
        private void onRowClicked(View row) {
            if (selectionListener != null) {
                selectRow((View) row.getParent().getParent());
                selectionListener.onListChanged();
            }
        }

        public void markSelected(int index) {
            // An out-of-range index changes no flags. Otherwise exactly one item, the one at
            // index, ends up selected.
            if (index >= 0 && index < items.size()) {
                for (int k = 0; k < items.size(); k++) {
                    CompoundCd c = (CompoundCd) items.get(k);
                    c.setSelected((k == index));
                }
            }
        }

        public void deleteSelected() {
            if (selectedIndex != -1) {
                // Removes the entry from the list handed to the adapter and resets the index, then
                // saves the store and redraws. With nothing selected it does nothing.
                items.remove(selectedIndex);
                selectedIndex = -1;
                CdStore cdStore = CdStore.getInstance(getContext());
                cdStore.save(getContext());
                notifyDataSetChanged();
            }
        }

        /**
         * Accepts either a row or the radio button itself, since findViewById also matches the
         * view it is called on. The position comes from the tag set in getView, so the row must
         * have been bound before. The store is saved on every selection so the selected flag
         * persists.
         */
        public void selectRow(View row) {
            RadioButton radio = row.findViewById(R.id.radio_button);
            selectedIndex = (int) radio.getTag();
            radio.setChecked(true);
            markSelected(selectedIndex);
            CdStore cdStore = CdStore.getInstance(getContext());
            cdStore.save(getContext());
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so every field below, including the description's visibility, is
            // set again for each position.
            if (convertView == null) {
                convertView = requireActivity().getLayoutInflater().inflate(
                        R.layout.account_list_item, null);
            }

            CompoundCd cd = (CompoundCd) getItem(position);
            // calculate fills cd.result, which supplies the interest earned and final value shown
            // at the end.
            cd.calculate();
            // While binding, the stored selected flag sets selectedIndex, so the selection saved
            // with the store shows again when the list is drawn.
            if (cd.isSelected()) {
                selectedIndex = position;
            }

            RadioButton radio = convertView.findViewById(R.id.radio_button);
            radio.setChecked(position == selectedIndex);
            // The position tag is what selectRow reads to learn which item was picked.
            radio.setTag(position);
            radio.setOnClickListener((View row) -> selectRow(row));

            TextView tv = convertView.findViewById(R.id.selectable_account_name);
            SpannableString content = new SpannableString(cd.getName());
            UnderlineSpan ul = new UnderlineSpan();
            content.setSpan(ul, 0, content.length(), 0);
            tv.setText(content);

            tv.setOnClickListener(v -> onRowClicked(v));

            tv = convertView.findViewById(R.id.description);
            // A null or empty description hides the line entirely instead of leaving a blank gap.
            if (cd.getDescription() != null && !cd.getDescription().isEmpty()) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(cd.getDescription());
            } else {
                tv.setVisibility(View.GONE);
            }

            tv = convertView.findViewById(R.id.list_amount);
            tv.setText(FormatUtils.formatAmount(cd.getInitialAmount()));

            tv = convertView.findViewById(R.id.list_cd_term);
            tv.setText(FormatUtils.formatDuration(cd.getMonthsToSave(), requireActivity().getApplicationContext(), 12));

            tv = convertView.findViewById(R.id.list_interest_rate);
            tv.setText(FormatUtils.formatPercent(cd.getReturnRate()));

            tv = convertView.findViewById(R.id.interest_paid);
            tv.setText(FormatUtils.formatAmount(cd.result.interestEarned));

            tv = convertView.findViewById(R.id.total_payments);
            tv.setText(FormatUtils.formatAmount(cd.result.finalValue));
            return convertView;
        }
    }

    /**
     * Same pattern as CdListAdapter, but over RecurringDeposit items, with deposit_list_item rows
     * and SavingsStore persistence.
     */
    private class LoanListAdapter extends ArrayAdapter {

        final ArrayList items;
        int selectedIndex;

        public LoanListAdapter(ArrayList deposits) {
            super(getActivity(), 0, deposits);
            items = deposits;
            selectedIndex = -1;
        }

        private void onRowClicked(View row) {
            if (selectionListener != null) {
                // The name tap selects the row and then tells the host that the list changed.
                // Without a listener it does nothing, not even select.
                selectRow((View) row.getParent().getParent());
                selectionListener.onListChanged();
            }
        }

        public void markSelected(int index) {
            if (index >= 0 && index < items.size()) {
                for (int k = 0; k < items.size(); k++) {
                    RecurringDeposit rd = (RecurringDeposit) items.get(k);
                    rd.setSelected((k == index));
                }
            }
        }

        public void deleteSelected() {
            if (selectedIndex != -1) {
                items.remove(selectedIndex);
                selectedIndex = -1;
                SavingsStore savingsStore = SavingsStore.getInstance(getContext());
                savingsStore.saveSavings(getContext());
                notifyDataSetChanged();
            }
        }

        public void selectRow(View row) {
            RadioButton radio = row.findViewById(R.id.radio_button);
            selectedIndex = (int) radio.getTag();
            radio.setChecked(true);
            markSelected(selectedIndex);
            SavingsStore savingsStore = SavingsStore.getInstance(getContext());
            savingsStore.saveSavings(getContext());
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = requireActivity().getLayoutInflater().inflate(
                        R.layout.deposit_list_item, null);
            }

            RecurringDeposit deposit = (RecurringDeposit) getItem(position);
            // recalculate is called on every bind, so the row reflects the deposit's current
            // values.
            deposit.recalculate();
            if (deposit.isSelected()) {
                selectedIndex = position;
            }

            RadioButton radio = convertView.findViewById(R.id.radio_button);
            radio.setChecked(position == selectedIndex);
            radio.setTag(position);
            radio.setOnClickListener((View row) -> selectRow(row));

            TextView tv = convertView.findViewById(R.id.selectable_account_name);
            SpannableString content = new SpannableString(deposit.getName());
            UnderlineSpan ul = new UnderlineSpan();
            content.setSpan(ul, 0, content.length(), 0);
            tv.setText(content);

            tv.setOnClickListener(v -> onRowClicked(v));

            tv = convertView.findViewById(R.id.description);
            if (deposit.getDescription() != null && !deposit.getDescription().isEmpty()) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(deposit.getDescription());
            } else {
                tv.setVisibility(View.GONE);
            }

            tv = convertView.findViewById(R.id.list_amount);
            // Unlike the CD row, this row shows the target amount, initial amount, rate, monthly
            // deposit and term, with no computed totals.
            tv.setText(FormatUtils.formatAmount(deposit.getTargetAmount()));

            tv = convertView.findViewById(R.id.list_initial_amount);
            tv.setText(FormatUtils.formatAmount(deposit.getInitialAmount()));

            tv = convertView.findViewById(R.id.list_interest_rate);
            tv.setText(FormatUtils.formatPercent(deposit.getReturnRate()));

            tv = convertView.findViewById(R.id.list_monthly_deposit);
            tv.setText(FormatUtils.formatAmount(deposit.getMonthlyDeposit()));

            tv = convertView.findViewById(R.id.list_term);
            tv.setText(FormatUtils.formatDuration(deposit.getMonthsToSave(), requireActivity().getApplicationContext(), 12));

            return convertView;
        }
    }
}
