/*
 * Edits the name and description of a savings plan or a CD and then stores it. newInstance packs
 * the investment into the arguments, and onCreate reads it back. onCreateView fills the two fields
 * and uses the item's name to decide whether it is new or existing. The host calls saveAccount,
 * which checks the name and then either adds the new item to SavingsStore or CdStore, or renames
 * that store's selected item, and saves the store. The host must implement TitleListener, which
 * receives a title when an existing item is opened.
 */
package com.lorsanor.savingscalculator;

import dialog.MessageDialog;
import app.finance.CdStore;
import app.finance.CompoundCd;
import app.finance.Investment;
import app.finance.RecurringDeposit;
import app.finance.SavingsStore;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class AccountEditFragment extends Fragment {

    /**
     * Read from the arguments in onCreate. A RecurringDeposit takes the savings branch of
     * saveAccount, and any other type is handled as a CompoundCd.
     */
    Investment loan;
    /**
     * True when loan arrived with a non-empty name. It is set in onCreateView, so saveAccount must
     * not run before the view exists.
     */
    boolean isExisting;
    EditText nameInput;
    EditText descriptionInput;
    private TitleListener titleListener;

    public static AccountEditFragment newInstance(Investment d) {
        AccountEditFragment f = new AccountEditFragment();

        Bundle args = new Bundle();
        // This key must match the one read back in onCreate.
        args.putSerializable("loan_to_save", d);
        f.setArguments(args);
        return f;
    }

    /**
     * Returns true once the item is stored and its store saved. If the name is empty or already in
     * use, it shows a message dialog and returns false, leaving both stores unchanged.
     */
    public boolean saveAccount() {
        if (nameInput.getText().toString().isEmpty()) {
            FragmentManager fm = requireActivity().getSupportFragmentManager();
            Resources res = requireActivity().getResources();
            MessageDialog.newInstance(res.getString(R.string.enter_account_name)).show(fm, "account_name_empty");
            nameInput.requestFocus();
            return false;
        }

        if (loan instanceof RecurringDeposit) {
            SavingsStore savingsStore = SavingsStore.getInstance(getActivity());
            if (!isExisting) {
                // For a new item the name is checked before anything is written, so a rejected
                // name adds nothing to the store.
                if (savingsStore.containsName(nameInput.getText().toString(), false)) {
                    FragmentManager fm = requireActivity().getSupportFragmentManager();
                    Resources res = requireActivity().getResources();
                    MessageDialog.newInstance(res.getString(R.string.account_name_in_use)).show(fm, "account_name_empty");
                    return false;
                }

                loan.setName(nameInput.getText().toString());
                loan.setDescription(descriptionInput.getText().toString());
                savingsStore.addSaving((RecurringDeposit) loan, getContext());
            } else {
                // For an existing item the edit goes to the store's selected saving rather than to
                // loan, so the store's selection must be the item this fragment was opened for.
                Investment saved = savingsStore.getSelectedSaving();
                if (savingsStore.containsName(nameInput.getText().toString(), true)) {
                    FragmentManager fm = requireActivity().getSupportFragmentManager();
                    Resources res = requireActivity().getResources();
                    MessageDialog.newInstance(res.getString(R.string.account_name_in_use)).show(fm, "account_name_empty");
                    return false;
                }

                saved.setName(nameInput.getText().toString());
                saved.setDescription(descriptionInput.getText().toString());
            }
            savingsStore.saveSavings(getContext());
        } else {
            CdStore cdStore = CdStore.getInstance(getActivity());
            if (!isExisting) {
                if (cdStore.hasName(nameInput.getText().toString(), false)) {
                    FragmentManager fm = requireActivity().getSupportFragmentManager();
                    Resources res = requireActivity().getResources();
                    MessageDialog.newInstance(res.getString(R.string.cd_name_in_use)).show(fm, "account_name_empty");
                    return false;
                }

                loan.setName(nameInput.getText().toString());
                loan.setDescription(descriptionInput.getText().toString());
                // This cast means any investment passed to newInstance that is not a
                // RecurringDeposit must be a CompoundCd.
                cdStore.add((CompoundCd) loan, getContext());
            } else {
                Investment saved = cdStore.getSelectedCd();
                if (cdStore.hasName(nameInput.getText().toString(), true)) {
                    FragmentManager fm = requireActivity().getSupportFragmentManager();
                    Resources res = requireActivity().getResources();
                    MessageDialog.newInstance(res.getString(R.string.cd_name_in_use)).show(fm, "account_name_empty");
                    return false;
                }

                saved.setName(nameInput.getText().toString());
                saved.setDescription(descriptionInput.getText().toString());
            }
            // Runs for both new and renamed CDs, so every successful path persists the store
            // before returning true.
            cdStore.save(getContext());
        }
        return true;
    }

    public void updateTitle(String title) {
        if (titleListener != null) {
            titleListener.onTitleChanged(title);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement TitleListener.
        titleListener = (TitleListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            loan = (Investment) args.getSerializable("loan_to_save");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_account_edit, container, false);

        nameInput = root.findViewById(R.id.account_name);
        descriptionInput = root.findViewById(R.id.account_description);
        // loan is only set when arguments were supplied, so the fragment must be created through
        // newInstance. A null or empty name marks a new item, which keeps the fields empty and
        // sends no title.
        String newName = loan.getName();
        if (newName == null || newName.isEmpty()) {
            isExisting = false;
        } else {
            if (loan instanceof RecurringDeposit) {
                updateTitle(requireActivity().getResources().getString(R.string.saving_account));
            } else {
                updateTitle(requireActivity().getResources().getString(R.string.cd_account));
            }
            nameInput.setText(loan.getName());
            descriptionInput.setText(loan.getDescription());
            isExisting = true;
        }

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so updateTitle, which checks for null, does nothing while the
        // fragment is detached.
        titleListener = null;
    }

    public interface TitleListener {
        void onTitleChanged(String title);
    }

}
