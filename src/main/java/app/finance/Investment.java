/*
 * Abstract base holding the fields shared by saved plans: name, description, start date, initial
 * amount, yearly return rate, months to save and a selected flag. Subclasses fill the protected
 * fields directly in their constructors. The accessors read and write these fields with no checks.
 * It is Serializable.
 */
package app.finance;

import java.io.Serializable;
import java.util.Date;

public abstract class Investment implements Serializable {

    protected boolean selected;

    protected String name;
    protected String description;
    protected Date startDate;

    protected double initialAmount;
    /**
     * Percent per year: CompoundCd and RecurringDeposit divide it by 100, so 5 means 5%.
     */
    protected double returnRate;
    protected int monthsToSave;

    public String getDescription() {
        return description;
    }

    public double getInitialAmount() {
        return initialAmount;
    }

    public int getMonthsToSave() {
        return monthsToSave;
    }

    public String getName() {
        return name;
    }

    public double getReturnRate() {
        return returnRate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setDescription(String desc) {
        this.description = desc;
    }

    public void setInitialAmount(double initialAmount) {
        this.initialAmount = initialAmount;
    }

    public void setMonthsToSave(int monthsToSave) {
        this.monthsToSave = monthsToSave;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReturnRate(double returnRate) {
        this.returnRate = returnRate;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
