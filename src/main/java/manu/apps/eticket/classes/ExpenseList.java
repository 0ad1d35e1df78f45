package manu.apps.eticket.classes;

import androidx.annotation.NonNull;

/**
 * One expense type of the expenses dropdown, read by Gson from the backend's field names.
 */
public class ExpenseList {

    String expenseId;
    String expenseName;

    public String getExpenseId() {
        return expenseId;
    }

    @NonNull
    @Override
    public String toString() {
        // The dropdown shows the type's name.
        return expenseName;
    }
}
