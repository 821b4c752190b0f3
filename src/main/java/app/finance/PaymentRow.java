/*
 * Immutable row of a RecurringDeposit projection. Period is the 1-based month. Year is the 1-based
 * year number on the first month of each year and 0 on every other row. Interest is that month's
 * interest, and payment is the deposit added that month.
 */
package app.finance;

/**
 * A row of the deposit table: year, period, interest earned, balance and payment.
 */
public class PaymentRow {

    private int year;
    private int period;
    private double interest;
    private double balance;
    private double payment;

    public PaymentRow(int year, int period, double interest, double balance, double payment) {
        this.year = year;
        this.period = period;
        this.interest = interest;
        this.balance = balance;
        this.payment = payment;
    }

    public double getBalance() {
        return balance;
    }

    public double getPayment() {
        return payment;
    }

    public double getInterest() {
        return interest;
    }

    public int getPeriod() {
        return period;
    }

    public int getYear() {
        return year;
    }
}
