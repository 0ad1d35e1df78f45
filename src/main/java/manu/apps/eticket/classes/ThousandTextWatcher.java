/*
 * Reformats an EditText's numeric text with thousands commas as the user types. afterTextChanged
 * detaches the watcher, normalises the text, rewrites it through getDecimalFormattedString, moves
 * the cursor to the end and then reattaches the watcher. Detaching first stops its own setText
 * calls from running it again. trimCommaOfString turns the shown text back into a plain number
 * string.
 */
package manu.apps.eticket.classes;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.StringTokenizer;

public class ThousandTextWatcher implements TextWatcher {

    EditText editText;

    public ThousandTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable editable) {

        try{

            editText.removeTextChangedListener(this); // Remove listener
            String value = editText.getText().toString();

            if (value != null && !value.equals(""))
            {
                // A leading dot is replaced with "0.", so typing "." leaves "0." in the field.
                if(value.startsWith(".")){
                    editText.setText("0.");
                }
                // A leading zero that is not followed by a dot clears the field, so typing "05"
                // leaves it empty.
                if(value.startsWith("0") && !value.startsWith("0.")){
                    editText.setText("");
                }

                // Old commas are stripped so the digits can be regrouped from scratch: "1,2345"
                // becomes "12345" and is shown as "12,345".
                String str = editText.getText().toString().replaceAll( ",", "");
                if (!value.equals(""))
                    editText.setText(getDecimalFormattedString(str));
                // setText moves the cursor, so it is put back at the end of the new text.
                editText.setSelection(editText.getText().toString().length());
            }

            editText.addTextChangedListener(this);
            return;

        }catch (Exception ex){
            // On any failure the watcher is still reattached, so later edits are still formatted.
            ex.printStackTrace();
            editText.addTextChangedListener(this);
        }


    }

    // Inserts a comma every three digits of the integer part, keeping any decimal part
    public static String getDecimalFormattedString(String value)
    {
        // Splitting on "." gives two tokens only when both the integer and decimal parts are
        // non-empty; "12." gives one token, which the trailing-dot check below handles.
        StringTokenizer tokenizer = new StringTokenizer(value, ".");
        String decimalPart = "";
        if (tokenizer.countTokens() > 1)
        {
            value = tokenizer.nextToken();

            decimalPart = tokenizer.nextToken();
        }
        String formatted = "";
        int i = 0;
        int j = value.length() - 1;
        if (value.charAt(value.length() - 1) == '.')
        {
            j--;
            formatted = ".";
        }
        // Walks the integer digits from right to left and puts a comma before every fourth one:
        // "1234567" builds "567", then ",567", then "4,567", and ends as "1,234,567".
        for (int k = j;; k--)
        {
            if (k < 0)
            {
                if (decimalPart.length() > 0)
                    formatted = formatted + "." + decimalPart;
                return formatted;
            }
            if (i == 3)
            {
                formatted = "," + formatted;
                i = 0;
            }
            formatted = value.charAt(k) + formatted;
            i++;
        }
    }


    /**
     * Returns the input unchanged when it has no comma; "12,345.5" gives "12345.5".
     */
    public static String trimCommaOfString(String string) {

        if(string.contains(",")) {
            return string.replace(",", "");
        }
        else {
            return string; }

    }
}
