package app.finance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * This is where the actual calculations are performed relative to CDs.
 */
public class CompoundCd extends Investment {

    public final CompoundResult result;

    CompoundingPeriod compounding;

    int compoundsPerYear;

    /**
     * compoundsPerYear is n, the number of compounding periods per year. The stored CD is not
     * computed here; call calculate or buildSchedule.
     */
    public CompoundCd(String title, String desc, Date startDate, double initialAmt, int monthsToSave,
                      double rate, int compoundsPerYear, boolean selected) {
        this.name = title;
        this.description = desc;
        this.startDate = startDate;
        this.initialAmount = initialAmt;
        this.monthsToSave = monthsToSave;
        this.returnRate = rate;
        this.compoundsPerYear = compoundsPerYear;
        this.selected = selected;
        this.result = new CompoundResult();
    }

    /**
     * Calculation method for this CD.
     */
    public void calculate() {
        // Example: 10000 at 5% for 24 months, n = 12 gives A ≈ 11049.41, i ≈ 1049.41, p ≈ 5.12 and
        // a ≈ 5.25. A term of 0 months makes years 0, so a comes out NaN or infinite rather than
        // throwing.
        double years = (double) getMonthsToSave() / 12;
        double r = getReturnRate() / 100;
        int n = getCompoundsPerYear();
        double initialBalance = getInitialAmount();

        // Compound Interest.
        double A = initialBalance * Math.pow(1 + r / n, n * years);

        // Percent Gain.
        double p = ((Math.pow((1 + r / n), n) - 1) * 100);

        // Interest earned.
        double i = A - initialBalance;

        // Annualized Return.
        double a = (((i / initialBalance) / years) * 100);

        this.result.finalValue = A;
        this.result.interestEarned = i;
        this.result.percentGain = p;
        this.result.annualizedReturn = a;
    }

    /**
     * Builds the schedule rows for this CD.
     *
     * @return the schedule rows.
     */
    public ArrayList buildSchedule() {

        ArrayList rows = new ArrayList();
        int period;

        // Declare standard variables.
        double balance = this.initialAmount;
        double priorBalance;
        int n = this.compoundsPerYear;
        double rate = this.returnRate / 100;

        // Number of compounding periods; more than 12 per year falls back to a yearly schedule.
        if (n <= 12) {
            // Integer division: n of 12, 4, 2 and 1 gives 12, 3, 6 and 1 month steps; 5 gives 2.
            // An n of 0 throws ArithmeticException here.
            int monthsPerPeriod = 12 / n;
            period = this.monthsToSave / monthsPerPeriod;
            // A partial last period adds a row: 25 months quarterly gives 8 + 1 = 9 rows.
            if (this.monthsToSave % monthsPerPeriod > 0) {
                period++;
            }
        } else {
            period = 61;
        }

        // Any schedule of 61 or more rows, including the forced 61, is shown year by year instead.
        if (period < 61) {
            // Program loop.
            int year;
            for (int i = 0; i < period; ) {
                priorBalance = balance;
                // Each row applies one period's growth, (1 + r/n)^1; a partial last period grows for
                // its share of a period, as calculate does.
                balance = (priorBalance * Math.pow(1 + (rate / this.compoundsPerYear),
                        Math.min(1, n * this.monthsToSave / 12.0 - i)));

                // A row that opens a year gets its 1-based year: quarterly rows 1, 5 and 9 get 1,
                // 2 and 3. Every other row, and every row when n is 1 or 2, gets 0 after the
                // increment.
                if (n == 1 || n == 365 || n == 2 || i % n != 0) {
                    year = -1;
                } else {
                    year = i / n;
                }

                // ++i both advances the loop and makes the period 1-based.
                rows.add(new ScheduleRow(++year, ++i, balance, (balance - priorBalance)));
            }

            // Any n not listed, such as 1, 3 or 6, is reported as YEAR.
            switch (n) {
                case 4:
                    this.compounding = CompoundingPeriod.QUARTER;
                    break;
                case 2:
                    this.compounding = CompoundingPeriod.SEMIANNUAL;
                    break;
                case 12:
                    this.compounding = CompoundingPeriod.MONTH;
                    break;
                default:
                    this.compounding = CompoundingPeriod.YEAR;
            }
        } else {

            // A partial year adds a row: 61 months gives 6 rows.
            int years = (this.monthsToSave / 12);
            if (this.monthsToSave % 12 > 0) {
                years++;
            }

            for (int i = 0; i < years; ) {

                priorBalance = balance;
                // One row compounds n times: (1 + r/n)^n; a partial last year for its share of n.
                balance = (priorBalance * Math.pow(1 + (rate / this.compoundsPerYear),
                        this.compoundsPerYear * Math.min(1, this.monthsToSave / 12.0 - i)));

                // The year column is 0 here and the period column holds the 1-based year.
                rows.add(new ScheduleRow(0, ++i, balance, (balance - priorBalance)));
            }

            this.compounding = CompoundingPeriod.YEAR;
        }
        return rows;
    }

    public int getCompoundsPerYear() {
        return compoundsPerYear;
    }

    public CompoundingPeriod getCompounding() {
        return compounding;
    }

    public void setCompoundsPerYear(int compoundsPerYear) {
        this.compoundsPerYear = compoundsPerYear;
    }

    public enum CompoundingPeriod {
        YEAR,
        SEMIANNUAL,
        QUARTER,
        MONTH
    }

    public static class CompoundResult implements Serializable {
        public double finalValue;
        public double interestEarned;
        public double annualizedReturn;
        public double percentGain;
    }
}
