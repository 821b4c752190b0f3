/*
 * Immutable row of a CompoundCd schedule. The constructor stores its third argument as the balance
 * and its fourth as the interest earned in that row. Year is 0 on rows that do not start a year.
 */
package app.finance;

/**
 * A row of the CD schedule: year, period, interest earned and balance.
 */
public class ScheduleRow {

    private int year;
    private int period;
    private double interest;
    private double balance;

    public ScheduleRow(int year, int period, double amount, double interest) {
        this.year = year;
        this.period = period;
        this.interest = interest;
        this.balance = amount;
    }

    public double getBalance() {
        return this.balance;
    }

    public double getInterest() {
        return this.interest;
    }

    public int getPeriod() {
        return this.period;
    }

    public int getYear() {
        return this.year;
    }
}
