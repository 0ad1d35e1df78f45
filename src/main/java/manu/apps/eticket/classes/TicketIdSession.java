/*
 * Keeps the last ticket id issued and a point-of-sale prefix in a private preferences file, so
 * both survive app restarts. createSession writes both values together through the editor opened
 * in the constructor. getDetails returns them in a new map keyed by LAST_TICKET_ISSUED and
 * POS_PREFIX, with null for either value that was never saved.
 */
package manu.apps.eticket.classes;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class TicketIdSession {

    private static final String PREF_NAME = "TICKET_ID_SESSION";


    public static final String LAST_TICKET_ISSUED = "LAST_TICKET_ISSUED";
    public static final String POS_PREFIX = "POS_PREFIX";

    int PRIVATE_MODE = 0;
    SharedPreferences sharedPreferences;
    public Context context;
    public SharedPreferences.Editor editor;

    public TicketIdSession(Context _context) {
        this.context = _context;
        sharedPreferences = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = sharedPreferences.edit();
        editor.apply();
        editor.commit();
    }

    public void createSession(String lastTicketIssued, String posPrefix ) {
        editor.putString(LAST_TICKET_ISSUED,lastTicketIssued);
        editor.putString(POS_PREFIX,posPrefix);
        editor.apply();
    }
    public HashMap<String, String> getDetails() {
        HashMap<String, String> user = new HashMap<>();
        user.put(LAST_TICKET_ISSUED, sharedPreferences.getString(LAST_TICKET_ISSUED, null));
        user.put(POS_PREFIX, sharedPreferences.getString(POS_PREFIX, null));
        return user;
    }



}
