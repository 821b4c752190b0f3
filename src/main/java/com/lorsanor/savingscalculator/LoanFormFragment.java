/*
 * Edits a recurring savings plan through six input fields and shows the computed result below
 * them. reloadPlan binds the fields, fills them from loan and, when they pass validateInputs, runs
 * updateOutputs. validateInputs is the only place that writes parsed input into loan.
 * updateOutputs recalculates loan and rewrites both the inputs and the result text. savePlan and
 * buildPlan validate and compute again, then either save the store or return an unnamed copy.
 */
package com.lorsanor.savingscalculator;

import dialog.MessageDialog;
import app.finance.Investment;
import app.finance.RecurringDeposit;
import app.finance.SavingsStore;
import util.FormatUtils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

/**
 * Input form for a RecurringDeposit. loan is the store's selected saving, reloaded by reloadPlan().
 */
public class LoanFormFragment extends AbstractInputFragment {

    RecurringDeposit loan;

    /**
     * Set to true by any TextChangeWatcher.
     */
    boolean edited = false;
    EditText goalInput;
    EditText initialInput;
    EditText monthsInput;
    EditText yearsInput;
    EditText depositInput;
    EditText rateInput;
    FormListener formListener;
    View rootView;

    /**
     * Amounts are shown with two decimals and the rate with three. A null name is not passed to
     * the listener.
     */
    private void fillFields() {
        if (loan != null) {
            if (loan.getName() != null) {
                formListener.onNameSet(loan.getName());
            }
            goalInput.setText(FormatUtils.formatNumber(loan.getTargetAmount(), 2));
            yearsInput.setText("" + loan.getYears());
            monthsInput.setText("" + loan.getExtraMonths());
            initialInput.setText(FormatUtils.formatNumber(loan.getInitialAmount(), 2));
            depositInput.setText(FormatUtils.formatNumber(loan.getMonthlyDeposit(), 2));
            rateInput.setText(FormatUtils.formatNumber(loan.getReturnRate(), 3));
        }
    }

    private void bindViews() {
        goalInput = rootView.findViewById(R.id.savings_goal);
        initialInput = rootView.findViewById(R.id.initial_amount);
        depositInput = rootView.findViewById(R.id.monthly_deposit);
        yearsInput = rootView.findViewById(R.id.years);
        monthsInput = rootView.findViewById(R.id.months);
        rateInput = rootView.findViewById(R.id.interest_rate);
        // With the numeric-keyboard setting, the amount and rate fields use the phone input type.
        // Years and months keep the input type from the layout.
        if (SavingsCalculatorApp.numericKeyboard) {
            goalInput.setInputType(InputType.TYPE_CLASS_PHONE);
            initialInput.setInputType(InputType.TYPE_CLASS_PHONE);
            depositInput.setInputType(InputType.TYPE_CLASS_PHONE);
            rateInput.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }

    /**
     * Done on the rate field validates and recalculates. Returning false leaves the event
     * unconsumed, so the default keyboard handling still runs.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (validateInputs()) {
                updateOutputs();
            }
        }

        return false;
    }

    public static LoanFormFragment newInstance() {
        return new LoanFormFragment();
    }

    private void setListeners() {
        goalInput.addTextChangedListener(new TextChangeWatcher());
        yearsInput.addTextChangedListener(new TextChangeWatcher());
        monthsInput.addTextChangedListener(new TextChangeWatcher());
        initialInput.addTextChangedListener(new TextChangeWatcher());
        depositInput.addTextChangedListener(new TextChangeWatcher());
        rateInput.addTextChangedListener(new TextChangeWatcher());

        // Only the rate field reacts to the keyboard's done action.
        rateInput.setOnEditorActionListener((v, actionId, e) -> onEditorAction(v, actionId, e));
    }

    private void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void updateOutputs() {
        Resources res = requireActivity().getResources();
        loan.recalculate();

        goalInput.setText(FormatUtils.formatNumber(loan.getTargetAmount(), 2));
        yearsInput.setText(loan.getYears() + "");
        monthsInput.setText(loan.getExtraMonths() + "");

        initialInput.setText(FormatUtils.formatNumber(loan.getInitialAmount(), 2));
        // Here the deposit is written with formatWhole, while fillFields writes it with two
        // decimals.
        depositInput.setText(FormatUtils.formatWhole(loan.getMonthlyDeposit()));

        rateInput.setText(FormatUtils.formatNumber(loan.getReturnRate(), 3));

        TextView tv = rootView.findViewById(R.id.result_target);
        TextView lbl = rootView.findViewById(R.id.bank_message);

        // In result_transfer, [1] to [3] take the term, the monthly payment and the term interest.
        // [0] is filled by whichever case applies below.
        String text = res.getString(R.string.result_transfer).
                replace("[1]", FormatUtils.formatDuration(loan.getMonthsToSave(), requireActivity().getApplicationContext(), 12)).
                replace("[2]", FormatUtils.formatAmount(loan.result.monthlyPayment)).
                replace("[3]", FormatUtils.formatAmount(loan.result.termInterest));

        // Example: a 2-year term is 24 months. If the goal is reached only at month 30, the long
        // message is used. At month 18 the short one is used, with the overpays word at [0]. At
        // exactly 24 the plain message is used and the bank message is hidden.
        if (loan.result.monthsToTarget > loan.getMonthsToSave()) {
            String targetText = res.getString(R.string.result_target_long).
                    replace("[1]", FormatUtils.formatAmount(loan.getMonthlyDeposit())).
                    replace("[2]", FormatUtils.formatDuration(loan.getMonthsToSave(), requireActivity().getApplicationContext(), 12)).
                    replace("[3]", FormatUtils.formatDuration(loan.result.monthsToTarget, requireActivity().getApplicationContext(), 12)).
                    replace("[4]", FormatUtils.formatAmount(loan.result.targetInterest));
            text = text.replace("[0]", " ");
            tv.setText(targetText);
            lbl.setVisibility(View.VISIBLE);
            // The target sentence is kept on loan.result.summary, and the transfer text on
            // loan.result.details below.
            loan.result.summary = targetText;
        } else if (loan.result.monthsToTarget < loan.getMonthsToSave()) {
            String targetText = res.getString(R.string.result_target_short).
                    replace("[1]", FormatUtils.formatAmount(loan.getMonthlyDeposit())).
                    replace("[2]", FormatUtils.formatDuration(loan.result.monthsToTarget, requireActivity().getApplicationContext(), 12)).
                    replace("[3]", FormatUtils.formatAmount(loan.result.targetInterest));
            text = text.replace("[0]", " " + getString(R.string.overpays) + " ");
            tv.setText(targetText);
            lbl.setVisibility(View.VISIBLE);
            loan.result.summary = targetText;
        } else {
            String targetText = res.getString(R.string.result_target).
                    replace("[1]", FormatUtils.formatAmount(loan.getMonthlyDeposit())).
                    replace("[2]", FormatUtils.formatAmount(loan.result.targetInterest));
            text = text.replace("[0]", " ");
            tv.setText(targetText);
            lbl.setVisibility(View.GONE);
            loan.result.summary = targetText;
            loan.result.details = null;
        }
        // The bank message text is set in every case, including when it is hidden.
        lbl.setText(text);
        loan.result.details = text;
    }

    @Override
    public void reloadPlan(boolean freshStart) {
        if (freshStart) {
            SavingsStore savingsStore = SavingsStore.getInstance(getContext());
            savingsStore.resetSelection(getContext());
        }
        SavingsStore savingsStore = SavingsStore.getInstance(getContext());
        loan = savingsStore.getSelectedSaving();
        formListener.onPlanUpdated(loan); // notify parent that loan has been updated
        bindViews();
        fillFields();
        // The listeners are added once, when onCreateView loads the plan into the new view.
        if (!freshStart) {
            setListeners();
        }
        // Stored values that fail a check show their message dialog right away, because
        // validateInputs reports each failure.
        if (validateInputs()) {
            updateOutputs();
        }
    }

    @Override
    public boolean validateInputs() {
        Resources res = requireActivity().getResources();
        double goal = FormatUtils.parseNumber(goalInput.getText().toString());
        // Years and months are truncated to int, so 1.9 years counts as 1.
        int yrs = (int) FormatUtils.parseNumber(yearsInput.getText().toString());
        int mth = (int) FormatUtils.parseNumber(monthsInput.getText().toString());
        double init = FormatUtils.parseNumber(initialInput.getText().toString());
        double deposit = FormatUtils.parseNumber(depositInput.getText().toString());
        double rate = FormatUtils.parseNumber(rateInput.getText().toString());

        if (goal < 10) {
            FragmentManager fm = requireActivity().getSupportFragmentManager();
            MessageDialog.newInstance(res.getString(R.string.target_invalid)).show(fm, "invalid_goal");
            showKeyboard(goalInput);
            return false;
        }

        // Example: 0 years and 0 months give 0 total months and fail, while 0 years and 1 month
        // pass.
        if ((yrs * 12 + mth) < 1) {
            FragmentManager fm = requireActivity().getSupportFragmentManager();
            MessageDialog.newInstance(res.getString(R.string.years_invalid)).show(fm, "invalid_term");
            showKeyboard(yearsInput);
            return false;
        }

        // With no positive rate and a deposit under 1, or with no deposit and nothing to earn
        // interest on, the balance cannot grow toward the goal.
        if ((rate <= 0 && deposit < 1) || (deposit <= 0 && init <= 0)) {
            FragmentManager fm = requireActivity().getSupportFragmentManager();
            MessageDialog.newInstance(res.getString(R.string.never_reach_target)).show(fm, "never_reach_goal");
            showKeyboard(depositInput);
            return false;
        }

        // The goal must exceed both the monthly deposit and the initial amount. For a goal of 500,
        // a deposit or initial amount of 500 fails.
        if (goal <= deposit) {
            FragmentManager fm = requireActivity().getSupportFragmentManager();
            MessageDialog.newInstance(res.getString(R.string.target_less_than_pmt)).show(fm, "goal_less_deposit");
            showKeyboard(goalInput);
            return false;
        }

        if (goal <= init) {
            FragmentManager fm = requireActivity().getSupportFragmentManager();
            MessageDialog.newInstance(res.getString(R.string.target_less_than_init)).show(fm, "goal_less_init_amount");
            showKeyboard(goalInput);
            return false;
        }

        loan.setTargetAmount(goal);
        loan.setTerm(yrs, mth);
        loan.setInitialAmount(init);
        loan.setMonthlyDeposit(deposit);
        loan.setReturnRate(rate);
        formListener.onPlanUpdated(loan); // notify parent that loan has been updated

        return true;
    }

    /**
     * reloadPlan, fillFields and the text watchers call formListener without a null check, so the
     * host activity needs to implement FormListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // set up output listener
        if (context instanceof FormListener)
            formListener = (FormListener) context;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_deposit_form, container, false);
        // false is passed so the text watchers are attached to the fields of this newly inflated
        // view.
        reloadPlan(false);
        return rootView;
    }

    @Override
    public RecurringDeposit savePlan() {
        String name = loan.getName();
        if (validateInputs()) {
            // calculate results
            updateOutputs();
            if (name == null || name.equals("")) {
                return new RecurringDeposit("", "", loan.getStartDate(),
                        loan.getTargetAmount(),
                        loan.getMonthsToSave(),
                        loan.getInitialAmount(),
                        loan.getMonthlyDeposit(),
                        loan.getReturnRate(),
                        loan.isSelected());
            } else {
                SavingsStore savingsStore = SavingsStore.getInstance(getContext());
                savingsStore.saveSavings(getContext());

                Toast.makeText(getContext(), getResources().getString(R.string.changes_saved), Toast.LENGTH_SHORT).show();

            }
        }
        return null;
    }

    @Override
    public RecurringDeposit buildPlan() {
        if (validateInputs()) {
            // calculate results
            updateOutputs();
            // Always returns a new unnamed copy with loan's start date, amounts, term, rate and
            // selected flag, whatever loan's name is.
            return new RecurringDeposit("", "",
                    loan.getStartDate(),
                    loan.getTargetAmount(),
                    loan.getMonthsToSave(),
                    loan.getInitialAmount(),
                    loan.getMonthlyDeposit(),
                    loan.getReturnRate(),
                    loan.isSelected());
        }
        return null;
    }

    public interface FormListener {
        void onInputChanged();

        void onPlanUpdated(Investment calc);

        void onNameSet(String name);
    }

    /**
     * Each field gets its own instance. Only onTextChanged acts, marking the form edited and
     * notifying the host.
     */
    private class TextChangeWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Also fires on programmatic setText, for example from fillFields or updateOutputs,
            // not only on user typing.
            edited = true;
            formListener.onInputChanged();
        }
    }
}
