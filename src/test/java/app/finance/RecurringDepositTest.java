/*
 * Checks a recurring deposit's monthly projections: the order of deposit and interest in a month,
 * where the target projection stops, and the payment the term plan needs.
 */
package app.finance;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The savings rules behind jobs 2 to 4.
 */
public class RecurringDepositTest {

    private static RecurringDeposit plan(double target, int months, double initial, double deposit, double rate) {
        return new RecurringDeposit("", "", new Date(), target, months, initial, deposit, rate, true);
    }

    @Test
    public void depositIsAddedBeforeTheMonthsInterest() {
        ArrayList<PaymentRow> rows = plan(5000, 36, 1000, 100, 6).projectToTarget();
        PaymentRow first = rows.get(0);
        // 1000 plus the 100 deposit is 1100, and 6 percent a year is 0.5 percent a month, so the
        // interest is 5.50 and the balance 1105.50; the year column reads 1 on month 1, 0 on month
        // 2 and 2 on month 13.
        assertEquals(5.50, first.getInterest(), 1e-9);
        assertEquals(1105.50, first.getBalance(), 1e-9);
        assertEquals(100, first.getPayment(), 0);
        assertEquals(1, first.getPeriod());
        assertEquals(1, first.getYear());
        assertEquals(0, rows.get(1).getYear());
        assertEquals(2, rows.get(12).getYear());
    }

    @Test
    public void targetProjectionEndsOnTheMonthTheTargetIsReached() {
        RecurringDeposit plan = plan(5000, 36, 1000, 100, 6);
        plan.recalculate();
        ArrayList<PaymentRow> rows = plan.projectToTarget();
        // The projection stops on the first month at or above 5000, so its length equals
        // monthsToTarget.
        assertEquals(plan.result.monthsToTarget, rows.size());
        assertTrue(rows.get(rows.size() - 1).getBalance() >= 5000);
        assertTrue(rows.get(rows.size() - 2).getBalance() < 5000);

        // An initial amount already at the target needs 0 months.
        RecurringDeposit reached = plan(5000, 36, 5000, 100, 6);
        reached.calculateTargetResult();
        assertEquals(0, reached.result.monthsToTarget);
    }

    @Test
    public void termPlanDepositsThePaymentThatReachesTheTarget() {
        RecurringDeposit plan = plan(5000, 36, 1000, 100, 6);
        plan.setTerm(2, 3);
        // setTerm(2, 3) is 2 years and 3 months, so 27 rows.
        assertEquals(27, plan.getMonthsToSave());
        ArrayList<PaymentRow> rows = plan.projectTerm();
        assertEquals(27, rows.size());
        double p = plan.calculatePayment();
        assertEquals(p, rows.get(0).getPayment(), 0);
        assertEquals(5000, rows.get(26).getBalance(), 1e-6);

        // Without interest or savings, 1200 over 12 months needs 100 a month; 1190 growing at 1
        // percent a month passes 1200 on its own, so the payment comes out negative.
        assertEquals(100, plan(1200, 12, 0, 0, 0).calculatePayment(), 0);
        assertTrue(plan(1200, 12, 1190, 0, 12).calculatePayment() < 0);
    }
}
