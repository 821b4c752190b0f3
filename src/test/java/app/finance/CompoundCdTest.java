/*
 * Checks a CD of 10,000 at 5 percent: the calculated results, and how the schedule's row count,
 * year markers and compounding step change with the term and the compoundings per year.
 */
package app.finance;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;

/**
 * The CD rules behind jobs 5 to 7.
 */
public class CompoundCdTest {

    private static CompoundCd cd(int months, int compounds) {
        // Only the months and the compoundings per year vary between cases.
        return new CompoundCd("", "", new Date(), 10000, months, 5, compounds, true);
    }

    @Test
    public void calculateGivesValueInterestYieldAndReturn() {
        CompoundCd cd = cd(24, 12);
        cd.calculate();
        // 10000 × (1 + 0.05/12)^24 ≈ 11049.41, leaving 1049.41 of interest.
        assertEquals(11049.41, cd.result.finalValue, 0.005);
        assertEquals(1049.41, cd.result.interestEarned, 0.005);
        assertEquals(5.12, cd.result.percentGain, 0.005);
        assertEquals(5.25, cd.result.annualizedReturn, 0.005);
    }

    @Test
    public void scheduleHasARowPerPeriodAndMarksTheYears() {
        CompoundCd cd = cd(25, 4);
        ArrayList<ScheduleRow> rows = cd.buildSchedule();
        // 25 months compounded quarterly give 9 rows; the year number sits on rows 1, 5 and 9,
        // every other row reads 0, and the last row must end on the calculated final value with
        // its interest equal to the last step's growth.
        assertEquals(9, rows.size());
        assertEquals(CompoundCd.CompoundingPeriod.QUARTER, cd.getCompounding());
        int[] years = {1, 0, 0, 0, 2, 0, 0, 0, 3};
        for (int i = 0; i < 9; i++) {
            assertEquals(years[i], rows.get(i).getYear());
            assertEquals(i + 1, rows.get(i).getPeriod());
        }
        cd.calculate();
        assertEquals(cd.result.finalValue, rows.get(8).getBalance(), 1e-6);
        assertEquals(rows.get(8).getBalance() - rows.get(7).getBalance(), rows.get(8).getInterest(), 1e-9);

        cd = cd(12, 2);
        rows = cd.buildSchedule();
        // With 12 months at two compoundings a year, the first row reads year 0 rather than 1.
        assertEquals(2, rows.size());
        assertEquals(0, rows.get(0).getYear());
        assertEquals(CompoundCd.CompoundingPeriod.SEMIANNUAL, cd.getCompounding());
    }

    @Test
    public void longOrDailySchedulesGoYearByYear() {
        CompoundCd cd = cd(60, 12);
        assertEquals(60, cd.buildSchedule().size());
        assertEquals(CompoundCd.CompoundingPeriod.MONTH, cd.getCompounding());

        // 60 monthly periods stay monthly, but 61 switch to yearly rows: 6 of them, the first
        // holding 12 monthly compoundings of 10,000.
        cd = cd(61, 12);
        ArrayList<ScheduleRow> rows = cd.buildSchedule();
        assertEquals(6, rows.size());
        assertEquals(CompoundCd.CompoundingPeriod.YEAR, cd.getCompounding());
        assertEquals(10000 * Math.pow(1 + 0.05 / 12, 12), rows.get(0).getBalance(), 1e-6);

        // Daily compounding over 24 months is also shown by year: 2 rows, the second numbered
        // period 2 with year 0.
        rows = cd(24, 365).buildSchedule();
        assertEquals(2, rows.size());
        assertEquals(0, rows.get(1).getYear());
        assertEquals(2, rows.get(1).getPeriod());
    }
}
