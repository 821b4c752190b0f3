/*
 * Declares the operations an input fragment must provide: recalculating outputs, reloading its
 * plan, validating fields, and saving or building an investment.
 */
package com.lorsanor.savingscalculator;

import app.finance.Investment;

import androidx.fragment.app.Fragment;

public abstract class AbstractInputFragment extends Fragment {
    protected abstract void updateOutputs();
    protected abstract void reloadPlan(boolean reloadOne);
    protected abstract boolean validateInputs();
    protected abstract Investment savePlan();
    protected abstract Investment buildPlan();
}
