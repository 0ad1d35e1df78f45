/*
 * Holds one expense as plain fields that callers read and write through the getters and setters.
 * Nothing here checks or converts a value: the id and date stay whatever strings were set, and the
 * amount is a bare double.
 */
package manu.apps.eticket.classes;

/**
 * One posted expense. The date is text as the backend sends it.
 */
public class Expense {

    String expenseId, expenseDescription, expenseDate;
    /**
     * Reads 0.0 until set, the Java default for a double field.
     */
    double expenseAmount;

    public String getExpenseId() {
        return expenseId;
    }

    public void setExpenseId(String expenseId) {
        this.expenseId = expenseId;
    }

    public String getExpenseDescription() {
        return expenseDescription;
    }

    public void setExpenseDescription(String expenseDescription) {
        this.expenseDescription = expenseDescription;
    }

    public double getExpenseAmount() {
        return expenseAmount;
    }

    public void setExpenseAmount(double expenseAmount) {
        this.expenseAmount = expenseAmount;
    }

    public String getExpenseDate() {
        return expenseDate;
    }

    public void setExpenseDate(String expenseDate) {
        this.expenseDate = expenseDate;
    }
}
