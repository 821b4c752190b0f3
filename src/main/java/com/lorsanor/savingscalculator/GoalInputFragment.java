/*
 * Edits a compound-deposit savings goal made of an amount, a term in months, a compounding
 * frequency and a rate, and shows the calculated results. reloadPlan fetches the selected CD from
 * CdStore, binds the views, fills them and attaches the listeners. Each text or spinner change
 * marks the form edited and notifies the host's InputListener. The spinner and the keyboard's done
 * action also trigger validation and a recalculation. validateInputs copies valid field values
 * into the plan, or shows a dialog for the first invalid field. updateOutputs then calculates and
 * writes results back. savePlan and buildPlan both run that validate-then-update sequence before
 * saving the plan or copying it.
 */
package com.lorsanor.savingscalculator;

import dialog.MessageDialog;
import ui.PeriodAdapter;
import ui.PeriodOptions;

import util.FormatUtils;

import app.finance.CdStore;
import app.finance.CompoundCd;
import app.finance.Investment;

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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

public class GoalInputFragment extends AbstractInputFragment {
    EditText goalInput;
    EditText termInput;
    Spinner frequencySpinner;
    EditText rateInput;
    View rootView;

    /**
     * Set to true by any text or spinner change and never cleared in this class. Text rewritten by
     * updateOutputs also fires the watchers and sets it.
     */
    boolean edited = false;

    /**
     * Set in onAttach only when the host implements InputListener.
     */
    InputListener listener;
    CompoundCd plan;
    PeriodOptions periodOptions;

    private void setupSpinner(int option, Resources res) {
        final String[] periods = res.getStringArray(R.array.period_values);
        final String[] periodNames = res.getStringArray(R.array.period_names);

        // The spinner starts at the index that PeriodOptions reports as selected, built from the
        // plan's compounding count.
        periodOptions = new PeriodOptions(periodNames, periods, option);

        PeriodAdapter adapter = new PeriodAdapter(getActivity(),
                android.R.layout.simple_spinner_item, periodOptions);
        adapter
                .setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        frequencySpinner.setAdapter(adapter);
        frequencySpinner.setSelection(periodOptions.getSelectedIndex());
    }

    private void fillFields() {
        // With no selected plan, the fields keep their layout defaults and the spinner gets no
        // adapter.
        if(plan != null) {
            if(plan.getName() != null) {
                listener.onNameSet(plan.getName());
            }

            // The amount is shown with 2 decimals and the rate with 3, and updateOutputs uses the
            // same formats.
            goalInput.setText(FormatUtils.formatNumber(plan.getInitialAmount(), 2));
            termInput.setText("" + plan.getMonthsToSave());
            rateInput.setText(FormatUtils.formatNumber(plan.getReturnRate(), 3));
            setupSpinner(plan.getCompoundsPerYear(),
                    requireActivity().getResources());
        }
    }

    private void bindViews() {
        goalInput = rootView.findViewById(R.id.goal_amount);
        termInput = rootView.findViewById(R.id.goal_term);
        frequencySpinner = rootView.findViewById(R.id.goal_frequency);
        rateInput = rootView.findViewById(R.id.goal_rate);

        // The flag is read each time views are bound, so a changed setting applies on the next
        // reload.
        if (SavingsCalculatorApp.numericKeyboard) {
            goalInput.setInputType(InputType.TYPE_CLASS_PHONE);
            rateInput.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }

    private class InputTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            edited = true;
            listener.onInputChanged();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Do nothing
        }
    }

    // Recalculates when the keyboard's done action is pressed.
    private boolean handleEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (this.validateInputs()) {
                this.updateOutputs();
            }
        }

        // Returning false leaves the event unconsumed, so the editor's default done handling still
        // runs.
        return false;
    }

    public static GoalInputFragment newInstance() {
        return new GoalInputFragment();
    }

    private void setupListeners() {
        goalInput.addTextChangedListener(new InputTextWatcher());
        termInput.addTextChangedListener(new InputTextWatcher());
        rateInput.addTextChangedListener(new InputTextWatcher());
        rateInput
                .setOnEditorActionListener((v, actionId, e)
                        -> handleEditorAction(v, actionId,
                        e));

        frequencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent,
                                       View view, int position, long id) {
                edited = true;
                listener.onInputChanged();

                // validateInputs overwrites this index with the spinner's selected position before
                // it reads the value.
                periodOptions
                        .setSelectedIndex(frequencySpinner.getFirstVisiblePosition());

                // A frequency change recalculates at once, unlike text edits, which only notify
                // the listener.
                if (validateInputs()) {
                    updateOutputs();
                }
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
            }
        });
    }

    private void focusAndShowKeyboard(View v) {
        v.requestFocus();

        ((InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void updateOutputs() {
        TextView grossView;
        TextView contributionsView;
        TextView interestView;
        TextView interestRateView;

        // calculate uses the values that validateInputs has just written into the plan. The input
        // fields are then rewritten from the plan in their fixed formats.
        plan.calculate();

        goalInput.setText(FormatUtils.formatNumber(plan.getInitialAmount(), 2));
        termInput.setText("" + plan.getMonthsToSave());
        rateInput.setText(FormatUtils.formatNumber(plan.getReturnRate(), 3));

        grossView = rootView.findViewById(R.id.gross_amount);
        contributionsView = rootView.findViewById(R.id.total_contributed);
        interestView = rootView.findViewById(R.id.interest_earned);
        interestRateView = rootView.findViewById(R.id.result_interest_rate);

        // The contributions field shows the plan's initial amount, and the interest and rate
        // results use formatNumber.
        grossView.setText(FormatUtils.formatAmount(plan.result.finalValue));
        contributionsView.setText(FormatUtils.formatAmount(plan.getInitialAmount()));
        interestView.setText(FormatUtils.formatNumber(plan.result.interestEarned));
        interestRateView.setText(FormatUtils.formatNumber(plan.result.annualizedReturn));
    }


    @Override
    public void reloadPlan(boolean reloadOne) {
        if(reloadOne) {
            // With reloadOne set, all selections are cleared in the store before the selected CD
            // is read.
            CdStore.getInstance(getContext()).deselectAll(getContext());
        }

        plan = CdStore.getInstance(getContext()).getSelectedCd();
        listener.onPlanUpdated(plan);

        bindViews();
        fillFields();
        // The listeners are added once, when onCreateView loads the plan into the new view.
        if (!reloadOne) {
            setupListeners();
        }

        // Results are refreshed only if the loaded values pass validation; otherwise a dialog is
        // shown instead.
        if (this.validateInputs()) {
            this.updateOutputs();
        }
    }

    @Override
    public boolean validateInputs() {
        final Resources resources =
                requireActivity().getResources();
        final String invalidGoal =
                resources.getString(R.string.invalid_goal_error);
        final String invalidTerm =
                resources.getString(R.string.invalid_goal_term);
        final String invalidRate =
                resources.getString(R.string.invalid_goal_rate);

        // The term is truncated to an int, so "12.7" becomes 12 months.
        double goalAmount = FormatUtils.parseNumber(goalInput.getText().toString());
        int months = (int) FormatUtils.parseNumber(termInput.getText().toString());
        double rate = FormatUtils.parseNumber(rateInput.getText().toString());
        int compounds;

        // The options are synced with the spinner before the compounding value is read.
        periodOptions.setSelectedIndex(frequencySpinner.getSelectedItemPosition());
        compounds = periodOptions.getSelectedValue();

        // Checks run in order and only the first failure is reported. A goal of 9.99 fails while
        // 10 passes; a term of 0 fails; a rate of 0 or below fails. On any failure the plan is not
        // changed.
        if (goalAmount < 10) {
            FragmentManager fm = requireActivity().getSupportFragmentManager();
            MessageDialog dialog = MessageDialog.newInstance(invalidGoal);

            dialog.show(fm, "invalid_goal");
            focusAndShowKeyboard(goalInput);

            return false;
        } else if (months < 1) {
            FragmentManager fm = requireActivity().getSupportFragmentManager();
            MessageDialog dialog = MessageDialog.newInstance(invalidTerm);

            dialog.show(fm, "invalid_term");
            focusAndShowKeyboard(termInput);

            return false;
        } else if (rate <= 0) {
            FragmentManager fm = requireActivity().getSupportFragmentManager();
            MessageDialog dialog = MessageDialog.newInstance(invalidRate);

            dialog.show(fm, "never_reach_goal");
            focusAndShowKeyboard(rateInput);

            return false;
        } else {
            // The plan is updated only after all three checks pass, and the host is then notified.
            plan.setInitialAmount(goalAmount);
            plan.setMonthsToSave(months);
            plan.setReturnRate(rate);
            plan.setCompoundsPerYear(compounds);

            listener.onPlanUpdated(plan);
            return true;
        }
    }

    @Override
    public CompoundCd savePlan() {
        String name = plan.getName();

        if (validateInputs()) {
            updateOutputs();

            // A named plan is saved through CdStore and null is returned. An unnamed plan is not
            // saved; a copy carrying the validated values is returned instead. Invalid input also
            // returns null.
            if (name != null && !name.equals("")) {
                CdStore.getInstance(getContext()).save(getContext());
                Toast.makeText(
                        requireContext().getApplicationContext(),
                        getResources().getString(R.string.calculator_saved),
                        Toast.LENGTH_SHORT).show();
            } else {
                // The copy takes empty strings for the first two constructor arguments and the
                // plan's current values for the rest.
                return new CompoundCd("", "",
                        plan.getStartDate(),
                        plan.getInitialAmount(), plan.getMonthsToSave(),
                        plan.getReturnRate(), plan.getCompoundsPerYear(),
                        plan.isSelected());
            }
        }

        return null;
    }

    @Override
    public CompoundCd buildPlan() {
        CompoundCd latest = null;

        if(validateInputs()) {
            updateOutputs();

            // The copy holds the values just validated and calculated; it stays null when
            // validation fails.
            latest = new CompoundCd("", "",
                    plan.getStartDate(),
                    plan.getInitialAmount(), plan.getMonthsToSave(),
                    plan.getReturnRate(), plan.getCompoundsPerYear(),
                    plan.isSelected());
        }

        return latest;
    }

    /**
     * Callbacks the host activity receives for edits, plan updates and the plan's name.
     */
    public interface InputListener {
        public void onInputChanged();
        public void onPlanUpdated(Investment cd);
        public void onNameSet(String name);
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);

        if (ctx instanceof InputListener) {
            listener = (InputListener) ctx;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_goal_input,
                parent, false);

        // Every new view reloads the plan without deselecting, which also attaches the listeners
        // to that view.
        reloadPlan(false);

        return rootView;
    }
}
