/*
 * Models savings with a monthly deposit in two ways. The target view keeps the deposit fixed and
 * counts months until the balance reaches targetAmount. The term view fixes monthsToSave and uses
 * calculatePayment to find the deposit that reaches the target. Every month adds the deposit
 * first, then interest at returnRate/12/100 on that sum. The step variants return pages of up to
 * 24 rows, keep their position in the checkpoint or last fields between calls, and restart from
 * the initial amount when reset is passed. Totals go into the public result object.
 */
package app.finance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Savings plan with monthly deposits toward a target amount or over a fixed term.
 */
public class RecurringDeposit extends Investment {

    public final RecurringResult result;

    private double targetAmount;
    private double monthlyDeposit;

    // Used by projectToTarget
    private int checkpointMonth;
    /**
     * checkpointMonth is the zero-based month of the last row returned by a step call, and
     * checkpointBalance is the balance after that month.
     */
    private double checkpointBalance;

    // Used by projectTerm
    private int lastMonth;
    /**
     * Same as the checkpoint pair, but for projectTermSteps.
     */
    private double lastBalance;

    /**
     * (no comment)
     */
    public RecurringDeposit(String name, String description, Date startDate, double targetAmount, int monthsToSave,
                            double initialAmount, double monthlyDeposit, double returnRate, boolean selected) {
        this.name = name;
        this.description = description;
        this.targetAmount = targetAmount;
        this.startDate = startDate;
        this.monthlyDeposit = monthlyDeposit;
        this.initialAmount = initialAmount;
        this.monthsToSave = monthsToSave;
        this.returnRate = returnRate;
        this.selected = selected;
        result = new RecurringResult();
        // -1 makes the first step call begin at month 0.
        this.checkpointMonth = -1;
        this.checkpointBalance = this.initialAmount;
        this.lastMonth = -1;
        this.lastBalance = this.initialAmount;
    }

    public void setTargetAmount(double value) {
        targetAmount = value;
    }

    /**
     * For example, 2 years and 3 extra months gives 27 months.
     */
    public void setTerm(int years, int extraMonths) {
        monthsToSave = (years * 12) + extraMonths;
    }

    public ArrayList projectToTarget() {
        return projectToTargetSteps(true, false);
    }

    public ArrayList projectToTargetSteps(boolean reset, boolean next) {
        // This is essentially calculate and schedule combined into a single action.
        ArrayList rows = new ArrayList();

        double balance = initialAmount;
        int startingMonth = 0;

        // reset only matters together with next. Without next, the method runs from month 0 to the
        // target in a single list and leaves the checkpoint unchanged.
        if (next) {
            if (reset) {
                checkpointMonth = -1;
                checkpointBalance = balance;
            }
            startingMonth = checkpointMonth + 1;
            balance = checkpointBalance;
        }

        double monthlyRate = returnRate / 12 / 100;
        int month = startingMonth;
        int year;
        double interest;

        // Returns no rows when the starting balance already meets the target.
        while (balance < targetAmount) {
            double priorBalance = balance + monthlyDeposit;
            interest = priorBalance * monthlyRate;
            balance = priorBalance + interest;
            // Month 0 gives year 1 and month 12 gives year 2 after the increment; all other months
            // give 0.
            year = (month % 12 == 0) ? month / 12 : -1;

            rows.add(new PaymentRow(++year, month + 1, interest, balance, monthlyDeposit));

            // In step mode, stop after 24 rows; the checkpoint keeps the last month shown.
            if (next && month - checkpointMonth == 24) {
                break;
            }
            month++;
        }

        if (next) {
            // On a full page, say months 0 to 23, the break leaves month at 23, so the next page
            // starts at 24. When the target ends the loop instead, month is one past the last row.
            checkpointMonth = month;
            checkpointBalance = balance;
        }

        return rows;
    }

    public ArrayList projectTerm() {
        return projectTermSteps(true, false);
    }

    public ArrayList projectTermSteps(boolean reset, boolean next) {
        ArrayList rows = new ArrayList();

        double balance = initialAmount;
        int startingMonth = 0;

        if (next) {
            if (reset) {
                lastBalance = balance;
                lastMonth = -1;
            }
            startingMonth = lastMonth + 1;
            balance = lastBalance;
        }

        double monthlyRate = returnRate / 12 / 100;
        // The term view deposits the solved payment, not monthlyDeposit.
        double monthlyPayment = calculatePayment();
        double interest;

        int month = startingMonth;
        // Produces rows for months startingMonth to monthsToSave - 1.
        while (month < monthsToSave) {
            double priorBalance = balance + monthlyPayment;
            interest = priorBalance * monthlyRate;
            balance = priorBalance + interest;
            int year = (month % 12 == 0) ? month / 12 : -1;

            rows.add(new PaymentRow(++year, month + 1, interest, balance, monthlyPayment));

            // In step mode, stop after 24 rows; lastMonth keeps the last month shown.
            if (next && month - lastMonth == 24) {
                break;
            }
            month++;
        }

        if (next) {
            lastMonth = month;
            lastBalance = balance;
        }

        return rows;
    }

    public void recalculate() {
        calculateTargetResult();
        calculateTermResult();
    }

    public void calculateTermResult() {
        double interest;
        double balance = initialAmount;
        double monthlyRate = returnRate / 12 / 100;

        double monthlyPayment = calculatePayment();
        double totalInterest = 0;

        // Only the payment and the total interest are stored; the final balance is dropped.
        for (int i = 0; i < monthsToSave; i++) {
            double priorBalance = balance + monthlyPayment;
            interest = priorBalance * monthlyRate;
            balance = priorBalance + interest;
            totalInterest += interest;
        }

        this.result.monthlyPayment = monthlyPayment;
        this.result.termInterest = totalInterest;
    }

    public void calculateTargetResult() {
        int months = 0;

        double interest;
        double balance = initialAmount;
        double monthlyRate = returnRate / 12 / 100;
        double totalInterest = 0;
        while (balance < targetAmount) {
            double priorBalance = balance + monthlyDeposit;
            interest = priorBalance * monthlyRate;
            balance = priorBalance + interest;
            totalInterest += interest;
            // months counts the deposits made until the balance reaches the target.
            months++;
        }

        this.result.monthsToTarget = months;
        this.result.targetInterest = totalInterest;
    }

    public double getMonthlyDeposit() {
        return monthlyDeposit;
    }

    /**
     * Solves f = a(1+r)^n + p(1+r)((1+r)^n − 1)/r for p, the deposit that projectTerm adds before
     * each month's interest. The result is negative when the initial amount alone grows past the
     * target.
     */
    public double calculatePayment() {
        int n = monthsToSave;
        double a = initialAmount;
        double f = targetAmount;
        double r = returnRate / 12 / 100;

        double p;
        if (r == 0) {
            // With no interest, the shortfall is split evenly: f 1200, a 0, n 12 gives 100.
            p = (f - a) / n;
        } else {
            // Example: r 0.01, n 1, a 0, f 101 gives 0.01·101 / (0.01·1.01) = 100; a deposit of
            // 100 plus 1 of interest reaches 101.
            p = ((r * (f - (a * Math.pow(1 + r, n)))) / ((Math.pow(1 + r, n) - 1) * (1 + r)));
        }

        return p;
    }

    public double getTargetAmount() {
        return targetAmount;
    }

    /**
     * getYears and getExtraMonths undo setTerm: 27 months gives 2 years and 3 months.
     */
    public int getExtraMonths() {
        return monthsToSave % 12;
    }

    public int getYears() {
        return monthsToSave / 12;
    }

    public void setMonthlyDeposit(double monthlyDeposit) {
        this.monthlyDeposit = monthlyDeposit;
    }

    /**
     * calculateTermResult fills monthlyPayment and termInterest; calculateTargetResult fills
     * monthsToTarget and targetInterest.
     */
    public static class RecurringResult implements Serializable {

        public double monthlyPayment;
        public double targetInterest;
        public double termInterest;
        public int monthsToTarget;
        public String summary;
        public String details;

    }
}
